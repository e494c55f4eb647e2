/*
 * Task list result holding a list of Entity_msg rows, an Other with a second list, a message, two
 * boxed flags and a file string.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ListTaskResult implements Cloneable {
	/**
	 * Created empty, while Other.list starts null.
	 */
	public List<Entity_msg> list = new ArrayList<Entity_msg>();
	public Other other;
	public String message;
	public Boolean isActionRuned;
	public Boolean isSuccess;
	public String file;

	public static class Entity_msg {
		public String docId;
		public String docToken;
		public String lastChatTime;
		public String lastChatMessage;
		/**
		 * A primitive int, so an unset row reads as 0.
		 */
		public int submitType;	//0.过程,1.新建,2.确认,3.历史
		// 表格用户名称
		public String userName;
		// 发送用户Id
		public String senderid;
		public String workerid;
		public String startDateTime;
		public String endDateTime;
		public String contentHtml;
		public String icon; // 应用图标
		public String backgroundColor; // 应用背景色
		public String appname;
		public String bubbleText; // 数字表示泡泡 默认为空
		public String last_save_date;
	}
	public static class Other {
		public List<Entity_msg> list;
	}
}
