package com.lorvivia.zjh.property;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the host's part. It launches the manifest's launcher activity
 * with the server stand-in running, lets the guide's delay pass and prints the screen reached.
 * The default test run leaves it out.
 */
public class LaunchApp extends AppTest {
	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> c = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(c, main).setup().get();
		passTime(1000);
		screen = next(screen);
		waitUntil(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Shows: " + texts(screen.getWindow().getDecorView()));
	}
}
