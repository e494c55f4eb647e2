package com.jalridor.wfp.issuenews;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Shell until the publishing screen comes (another issue): only the picked friends list that
 * RemindGroupActivity shares with it.
 */
public class IssueNewsActivity extends Activity {

	public static ArrayList<RemindGroupActivity.CheckedImg> al_checkedImg;
}
