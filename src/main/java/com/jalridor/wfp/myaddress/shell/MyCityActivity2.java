package com.jalridor.wfp.myaddress;

import android.app.Activity;

/**
 * Shell of the address screen (myaddress/MyCityActivity2.java, still left out of the build, issue 14)
 * so that the profile screen that opens it compiles: delete this file when the real one joins.
 */
public class MyCityActivity2 extends Activity {
}
