package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.delFavouriteById; its fields come with the screens that use it.
 */
public class FavouriteDelResponse {
}
