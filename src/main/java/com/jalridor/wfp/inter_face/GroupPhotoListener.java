/*
 * Callback contract with a single no-argument hook, onPhotoSelected.
 */
package com.jalridor.wfp.inter_face;

public interface GroupPhotoListener {
    public void onPhotoSelected();
}
