package com.jalridor.wfp.register;

/**
 * A country or region to pick from, with its dialling code (without "+").
 */
public class ChooseCountry {

	/**
	 * Both fields stay null until set. The code is kept without a leading "+".
	 */
	private String country_name;
	private String country_code;

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
}
