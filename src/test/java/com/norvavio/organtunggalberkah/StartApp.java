/*
 * Lists the launcher activities of the app's own package, starts each one through ScreenDriver,
 * and prints its title and the rows of any standard list it shows.
 */
package com.norvavio.organtunggalberkah;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches every launcher activity the manifest declares, as a device would,
 * and prints what each screen shows; ScreenDriver does the device's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ScreenDriver driver = new ScreenDriver();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			// asSubclass throws ClassCastException if a manifest entry does not name an Activity,
			// and that fails the run.
			Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = driver.launch(screen).get();
			System.out.println("== " + activity.getTitle());
			ListView list = activity.findViewById(android.R.id.list);
			// Screens without an android.R.id.list view print only their title. A list that is
			// present is assumed to have an adapter.
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build a fresh row. Rows without a text1
				// view fall back to the item's string form.
				TextView row = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
				System.out.println("  " + (row != null ? row.getText() : list.getAdapter().getItem(i)));
			}
		}
	}
}
