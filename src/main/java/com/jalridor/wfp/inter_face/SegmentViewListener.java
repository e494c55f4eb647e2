/*
 * Callback contract that reports a selected segment by its integer index.
 */
package com.jalridor.wfp.inter_face;

public interface SegmentViewListener {
    public void onSegmentViewClick(int index);
}
