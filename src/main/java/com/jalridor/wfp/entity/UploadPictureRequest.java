package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.setUserProfilePictureBase64; its fields come with the screens that use it.
 */
public class UploadPictureRequest {
}
