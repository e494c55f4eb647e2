package com.jalridor.wfp.personinfo;

import android.app.Activity;

/**
 * Shell of the city editor (personinfo/EditCityActivity.java, still left out of the build, issue 14)
 * so that the settings screen that opens it compiles: delete this file when the real one joins.
 */
public class EditCityActivity extends Activity {
}
