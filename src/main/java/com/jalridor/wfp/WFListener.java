/*
 * Callbacks for loading a URL, the homepage, or a search.
 */
package com.jalridor.wfp;

public interface WFListener {
	public void loadUrl(String url);
	public void loadHomepage();
	public void search(String KwdRegion);
}
