/*
 * Request to save a task under a document ID, with the task fields held as strings in a nested
 * object.
 */
package com.jalridor.wfp.model;

public class SaveTaskRequest {
	public String docId;
	/**
	 * Created eagerly, so request.data.msubject can be assigned straight away.
	 */
	public Entity_msg data = new Entity_msg();
	public static class UserGeoField1 {
		public String latitude;
		public String longitude;
	}

	public static class Entity_msg {
		public String msubject;
	    public String message_body;
	    public String start_date;
	    public String end_date;
	    public String loc_locname;
	    public String loc_shopname;
	    /**
	     * Null until assigned, so a UserGeoField1 must be created before coordinates are set.
	     */
	    public UserGeoField1 UserGeoField1;
	    public String percentcomplete;
	    public String UserIntField1;
	    public String UserIntField2;
	    public String UserIntField3;
	    public String UserIntField4;
	    public String UserIntField5;
	    public String actiontoken;
	    public String workerid;
	    public String senderid;
	}
}
