/*
 * Checks under Robolectric that the splash screen, after three seconds of main-looper time, starts
 * the chat activity, and that setting that activity up fills CommonField.chatNewActivity.
 */
package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.jalridor.wfp.common.CommonField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenAfterThreeSeconds() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The looper's clock moves ahead without real waiting, so callbacks posted with delays up
		// to 3000 ms run now.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the start, so the activity is built here from the recorded
		// intent.
		ChatNewActivity main = Robolectric.buildActivity(ChatNewActivity.class, next).setup().get();
		assertNotNull(CommonField.chatNewActivity);
	}
}
