/*
 * Callback that receives an integer type code and an untyped object.
 */
package com.jalridor.wfp.inter_face;

public interface TakeObject {
    public void takeObject(int typeCode, Object object);
}
