package com.jalridor.wfp.myaddress;

/**
 * JSON body of WPService.getCountry; its fields come with the screens that use it.
 */
public class RegionRequest {
}
