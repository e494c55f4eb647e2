/*
 * Holds header display settings as private String fields behind plain getters and setters. Every
 * value, including color, text size and font, stays a String with no parsing or checks here, so
 * any conversion happens wherever the values are read. Unset values stay null.
 */
package com.jalridor.wfp.model;

/**
 * 应用头部
 */
public class AppHeader {
	private String header_title;// 标题
	private String header_title_text_color;// 标题颜色
	private String header_title_text_size;// 标题文字大小
	private String header_title_text_family;// 标题文字字体
	private String header_title_click_javascript;// 标题点击跳转的URL地址
	private String header_icon;// 图标地址
	private String header_background_color;// 背景色

	public String getHeader_title() {
		return header_title;
	}

	public void setHeader_title(String header_title) {
		this.header_title = header_title;
	}

	public String getHeader_title_text_color() {
		return header_title_text_color;
	}

	public void setHeader_title_text_color(String header_title_text_color) {
		this.header_title_text_color = header_title_text_color;
	}

	public String getHeader_title_text_size() {
		return header_title_text_size;
	}

	public void setHeader_title_text_size(String header_title_text_size) {
		this.header_title_text_size = header_title_text_size;
	}

	public String getHeader_title_text_family() {
		return header_title_text_family;
	}

	public void setHeader_title_text_family(String header_title_text_family) {
		this.header_title_text_family = header_title_text_family;
	}

	public String getHeader_title_click_javascript() {
		return header_title_click_javascript;
	}

	public void setHeader_title_click_javascript(
			String header_title_click_javascript) {
		this.header_title_click_javascript = header_title_click_javascript;
	}

	public String getHeader_icon() {
		return header_icon;
	}

	public void setHeader_icon(String header_icon) {
		this.header_icon = header_icon;
	}

	public String getHeader_background_color() {
		return header_background_color;
	}

	public void setHeader_background_color(String header_background_color) {
		this.header_background_color = header_background_color;
	}

	/**
	 * Builds the text by concatenation, so null fields print as the word null; an unset icon, for
	 * example, shows up as header_icon=null.
	 */
	@Override
	public String toString() {
		return "AppHeader [header_title=" + header_title
				+ ", header_title_text_color=" + header_title_text_color
				+ ", header_title_text_size=" + header_title_text_size
				+ ", header_title_text_family=" + header_title_text_family
				+ ", header_title_click_javascript="
				+ header_title_click_javascript + ", header_icon=" + header_icon
				+ ", header_background_color=" + header_background_color + "]";
	}

}
