package com.jalridor.wfp.ormlite;

import com.j256.ormlite.field.DatabaseField;

/**
 * A chat message kept by ChatActivity.saveDb: its chat, its text or voice and when it came.
 */
public class ChatMsg {

	/**
	 * ORMLite assigns the id on create, so new messages leave it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String docId;

	@DatabaseField
	private String content;

	@DatabaseField
	private String flag;

	/**
	 * The column takes the field's name, so renaming the field changes the column.
	 */
	@DatabaseField
	private String timeInstatance;

	@DatabaseField
	private String voiceName;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setTimeInstatance(String timeInstatance) {
		this.timeInstatance = timeInstatance;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}
}
