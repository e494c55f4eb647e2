/*
 * Callback contract with two no-argument hooks, flushChat and flushChatImg.
 */
package com.jalridor.wfp.inter_face;

public interface ChatListener {
    public void flushChat();
    public void flushChatImg();
}
