/*
 * Stand-in for AMap's search SDK PoiItemDetail (the AMap search SDK is not served): one place
 * found by a search; its members come with the screens that search.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
