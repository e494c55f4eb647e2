package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.getFavourites; its fields come with the screens that use it.
 */
public class FavouriteResponse {
}
