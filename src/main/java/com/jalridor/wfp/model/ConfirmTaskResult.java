/*
 * Result with dialog texts and icons for the submit and cancel buttons, a boxed success flag,
 * nextUserName and a nested submitData record of workflow ids.
 */
package com.jalridor.wfp.model;

/**
 * ConfirmTaskResult
 *
 */
public class ConfirmTaskResult {

	public String message;
    public String description;
    public String submitBtnText;
    public String submitBtnIcon;
    public String cancelBtnText;
    public String cancelBtnIcon;
    public Boolean isSuccess;
    public String nextUserName;

    public Entity_msg submitData;

    /**
     * A nested record of string ids and tokens that is a different type from
     * ListTaskResult.Entity_msg despite the same simple name, so imports must pick the right one.
     */
    public static class Entity_msg {
    	public String submitrmk;
    	public String wfstateseq;
    	public String senderid;
    	public String formtypeid;
    	public String actionid;
    	public String actiontoken;
    	public String nextstateseq;
    	public String nextactionname;
    	public String nextworkerid;
    	public String nextgroupid;
    	public String formdocid;
    	public String appid;
    	public String name;
    	public String due_date;
    }
}
