package com.jalridor.wfp.model;

/**
 * {@link ListTaskRequest}
 *
 */
public class ListTaskRequest {
	public String listType;// Text
	public String startDate;// Date
	public String endDate;// Date
	/**
	 * A null array and an empty array can go out differently on the wire.
	 */
	public String[] docIds;// Text[]

	/**
	 * A string, not a boolean: "true" drops the old header and "false" keeps it.
	 */
	public String hideHeader = "true"; // 是否启用原有的头部，false启用原有头部，true不启用
}
