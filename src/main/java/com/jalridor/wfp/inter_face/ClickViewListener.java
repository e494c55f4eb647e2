/*
 * Callback contract that passes the clicked View to its implementer.
 */
package com.jalridor.wfp.inter_face;

import android.view.View;

public interface ClickViewListener {
    public void onViewClick(View v);
}
