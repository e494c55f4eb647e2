/*
 * Carries only a user ID, which is null until set.
 */
package com.jalridor.wfp.model;

public class TagsGetRequest {
	public String userid;
}
