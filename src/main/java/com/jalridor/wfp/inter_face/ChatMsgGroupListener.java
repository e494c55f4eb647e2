/*
 * Callback contract with a single no-argument hook, flushGroupInfo.
 */
package com.jalridor.wfp.inter_face;

public interface ChatMsgGroupListener {
    public void flushGroupInfo();
}
