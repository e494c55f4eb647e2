package com.jalridor.wfp.chatnew.db;

/**
 * One conversation of the chats page (a row of getDocsChatList.php and of chatnew.db); its
 * fields come with the chats page.
 */
public class ChatNewListInfo {
}
