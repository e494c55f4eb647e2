/*
 * Pairs a tag model with the view that shows it.
 */
package com.jalridor.wfp.personinfo;

import android.view.View;

import com.jalridor.wfp.model.TagsGetResult.Tag;

public class TheTag {
	public Tag tag;
	public View view;

	public TheTag(Tag tag, View view) {
		this.tag = tag;
		this.view = view;
	}
}
