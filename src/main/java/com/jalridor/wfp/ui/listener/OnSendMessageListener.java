/*
 * Callback that receives a message text and the full JID it targets.
 */
package com.jalridor.wfp.ui.listener;

public interface OnSendMessageListener {
	public void onSendMessage(String fullJid, String message);
}
