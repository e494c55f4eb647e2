/*
 * Defines an issue record that ORMLite stores as one table row. Each field marked with
 * @DatabaseField becomes a column and is read and written through its getter and setter. The class
 * is Serializable, so an instance can also be passed through Java serialization.
 */
package com.jalridor.wfp.ormlite.news;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * An issue entry stored in the database.  The DatabaseField annotation is used by ORMLite
 * to define how each field is persisted in the database.
 */
public class IssueInfo implements Serializable {

    /**
     * This fixed value keeps the serialized form compatible when the class changes; changing it
     * makes instances serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5683263669918555556L;

	/**
	 * The database assigns this value on insert, and ORMLite writes it back into the object after
	 * creation, so a new object does not need its own id.
	 */
	@DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String enterText;

    @DatabaseField
    private String picsPath;

    @DatabaseField
    private String whoLookValue;

    @DatabaseField
    private String remindBodysValue;

    @DatabaseField
    private String postionText;

    @DatabaseField
    private String idUser;

    @DatabaseField
    private String dateTime;

    public String firstPic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEnterText() {
        return enterText;
    }

    public void setEnterText(String enterText) {
        this.enterText = enterText;
    }

    public String getPicsPath() {
        return picsPath;
    }

    public void setPicsPath(String picsPath) {
        this.picsPath = picsPath;
    }

    public String getWhoLookValue() {
        return whoLookValue;
    }

    public void setWhoLookValue(String whoLookValue) {
        this.whoLookValue = whoLookValue;
    }

    public String getRemindBodysValue() {
        return remindBodysValue;
    }

    public void setRemindBodysValue(String remindBodysValue) {
        this.remindBodysValue = remindBodysValue;
    }

    public String getPostionText() {
        return postionText;
    }

    public void setPostionText(String postionText) {
        this.postionText = postionText;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Static accessor for the serialization constant; it does not touch any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
