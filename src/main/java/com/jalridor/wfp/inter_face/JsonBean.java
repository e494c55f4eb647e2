/*
 * Empty marker interface that declares no methods, so implementing it only tags a type.
 */
package com.jalridor.wfp.inter_face;

public interface JsonBean {
}
