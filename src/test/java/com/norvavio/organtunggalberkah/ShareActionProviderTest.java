/*
 * Checks that ShareActionProvider ranks the app a user picks first, both in the live menu and
 * after its history file is read again. The test registers two plain-text share targets with
 * Robolectric's package manager, lets the provider load its history, picks the second menu row,
 * then re-reads the menu and the saved XML. ShareActivityHistory loads and saves on a background
 * executor and posts results to the main looper, so each step that depends on that work calls
 * drainHistoryTasks first.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
	@Test
	public void chosenAppRanksFirstAndIsKeptInTheHistoryFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// Two targets are needed so that picking the second one can change the order.
		for (String app : new String[] {"org.example.mail", "org.example.chat"}) {
			ComponentName sender = new ComponentName(app, app + ".Send");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			// Robolectric attaches an intent filter only to an activity it already knows, so the
			// component is added first.
			packages.addActivityIfNotPresent(sender);
			packages.addIntentFilterForActivity(sender, filter);
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x");

		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.setShareHistoryFileName("share_test.xml");
		provider.setShareIntent(share);
		drainHistoryTasks();
		SubMenu menu = new MenuBuilder(activity).addSubMenu("Share");
		provider.onPrepareSubMenu(menu);
		assertEquals(2, menu.size());
		CharSequence secondTitle = menu.getItem(1).getTitle();
		String second = ShareActivityHistory.getInstance(activity, "share_test.xml").getActivity(1).activityInfo.name;

		// The test relies on item ids following menu positions, so id 1 is the row whose activity
		// was read as second above.
		menu.performIdentifierAction(1, 0);
		assertEquals(second, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		provider.onPrepareSubMenu(menu);
		assertEquals(secondTitle, menu.getItem(0).getTitle());

		drainHistoryTasks();
		File file = activity.getFileStreamPath("share_test.xml");
		String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(saved, saved.contains(second));

		// A fresh history reading that file ranks the chosen app first.
		Files.copy(file.toPath(), activity.getFileStreamPath("share_copy.xml").toPath());
		// Using a new file name keeps this check from resting on whatever the first history still
		// holds in memory.
		ShareActivityHistory fresh = ShareActivityHistory.getInstance(activity, "share_copy.xml");
		fresh.setIntent(share);
		drainHistoryTasks();
		assertEquals(second, fresh.getDefaultActivity().activityInfo.name);
	}

	/** Waits for the load and persist tasks queued so far, then runs what they posted back. */
	private static void drainHistoryTasks() throws Exception {
		Field field = ShareActivityHistory.class.getDeclaredField("EXECUTOR");
		field.setAccessible(true);
		// A no-op marker queued behind the earlier tasks: once it completes, they have run too,
		// provided EXECUTOR runs its tasks one at a time in order. Idling the main looper then
		// delivers what they posted.
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		((Executor) field.get(null)).execute(marker);
		marker.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
