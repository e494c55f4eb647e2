package com.jalridor.wfp.common;

/**
 * Picture helpers of the invitation list; the list makes one and calls none of them yet.
 */
public class ImgUtils {
}
