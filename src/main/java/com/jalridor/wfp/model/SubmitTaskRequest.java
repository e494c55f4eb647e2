/*
 * Fourteen public string fields, all null until set, with no methods; sequence numbers and the due
 * date are kept as strings.
 */
package com.jalridor.wfp.model;

public class SubmitTaskRequest {
    public String appid;
    public String actionid;
    public String actiontoken;
    public String formtypeid;
    public String formdocid;
    public String wfstateseq;
    public String senderid;
    public String nextstateseq;
    public String nextworkerid;
    public String nextgroupid;
    public String nextactionname;
    public String name;
    public String submitrmk;
    public String due_date;
}
