/*
 * Lays the list screen layout on a bare SherlockListActivity, inflates the music controls into its
 * stub and checks that each control id resolves to the expected widget type. It then loads the
 * background image through ImageLoader and polls until the drawable appears.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {

	/** A plain list screen to lay the screens' layouts on. */
	public static class Screen extends SherlockListActivity {
	}

	@Test
	public void screenLayoutInflatesMusicControlsAndLoadsBackground() throws Exception {
		// Only create is run, so setContentView below sets the layout that is checked.
		Screen screen = Robolectric.buildActivity(Screen.class).create().get();
		screen.setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) screen.findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.music_controls);
		// -1 is View.NO_ID, so the inflated root keeps the id from its own layout instead of
		// taking a new one.
		stub.setInflatedId(-1);
		View controls = stub.inflate();

		assertTrue(controls.findViewById(R.id.track_title) instanceof TextView);
		for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next }) {
			assertTrue(screen.findViewById(id) instanceof ImageButton);
		}
		assertTrue(screen.findViewById(R.id.seekbar) instanceof SeekBar);
		assertTrue(screen.findViewById(R.id.time_current) instanceof TextView);
		assertTrue(screen.findViewById(R.id.time_total) instanceof TextView);
		assertTrue(screen.findViewById(R.id.indicator_shuffle) instanceof ImageView);
		assertTrue(screen.findViewById(R.id.indicator_repeat) instanceof ImageView);
		assertNotNull(screen.findViewById(R.id.indicator_shuffle_box));
		assertNotNull(screen.findViewById(R.id.indicator_repeat_box));
		assertNotNull(screen.findViewById(R.id.background_frosting));
		assertTrue(screen.findViewById(R.id.contentLayout) instanceof LinearLayout);
		assertTrue(screen.getListView() instanceof ListView);

		ImageView background = (ImageView) screen.findViewById(R.id.background_image);
		// The drawable is set later, not during the call, so the loop polls up to 500 times 10 ms,
		// about 5 seconds, idling the main looper so a posted result can be applied.
		ImageLoader.load(background, screen.getResources(), R.drawable.audio136219_background_image);
		for (int i = 0; i < 500 && background.getDrawable() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(background.getDrawable());
	}
}
