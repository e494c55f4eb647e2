package com.jalridor.wfp.model;

/**
 * JSON body of WPService.logInfo; its fields come with the screens that use it.
 */
public class LogInfoResult {
}
