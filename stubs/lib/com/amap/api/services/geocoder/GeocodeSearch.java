/*
 * Stand-in for AMap's search SDK geocoder (the AMap search SDK is not served); the place list only
 * names its type.
 */
package com.amap.api.services.geocoder;

public class GeocodeSearch {
}
