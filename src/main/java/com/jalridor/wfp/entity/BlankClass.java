package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.searchAvailableEvent; its fields come with the screens that use it.
 */
public class BlankClass {
}
