package com.jalridor.wfp.bodyinfo;

/**
 * A picture of the profile's strip: its id, name and picture (touxiang).
 */
public class ImgEntity {

	private String id, name, touxiang;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}
}
