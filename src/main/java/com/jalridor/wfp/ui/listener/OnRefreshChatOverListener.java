/*
 * Callback to reload the buddy list and mark a sender's messages read.
 */
package com.jalridor.wfp.ui.listener;

public interface OnRefreshChatOverListener {

    public void reloadBuddyList();

    public void markReaded(String fromid);

}
