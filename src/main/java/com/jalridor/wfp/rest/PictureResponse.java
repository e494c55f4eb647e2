package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.getPhotosFrom; its fields come with the screens that use it.
 */
public class PictureResponse {
}
