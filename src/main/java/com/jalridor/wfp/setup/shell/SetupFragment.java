package com.jalridor.wfp.setup;

import android.app.Fragment;

/**
 * Shell of the "我" page (setup/SetupFragment.java, still left out of the build, issue 13) with the
 * one member the draft box calls, so that the draft box compiles: delete this file when the real
 * SetupFragment joins the build.
 */
public class SetupFragment extends Fragment {

	public void refreshDraftNumView() {
	}
}
