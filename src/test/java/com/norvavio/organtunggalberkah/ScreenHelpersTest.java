package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {

	/** A plain list screen whose dialog 0 is built as the screens build it. */
	public static class Screen extends SherlockListActivity {
		@Override
		@SuppressWarnings("deprecation")
		protected Dialog onCreateDialog(int id) {
			return id == 0 ? AboutDialogHelper.createAboutDialog(this) : super.onCreateDialog(id);
		}
	}

	@Test
	public void screenLayoutInflatesMusicControlsAndLoadsBackground() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).create().get();
		screen.setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) screen.findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.music_controls);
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
		ImageLoader.load(background, screen.getResources(), R.drawable.audio136219_background_image);
		for (int i = 0; i < 500 && background.getDrawable() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(background.getDrawable());
	}

	@Test
	public void aboutItemOpensAboutDialogWithVersion() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		MenuBuilder menu = new MenuBuilder(screen);
		screen.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

		assertTrue(ThemeUtils.handleOptionsItem(screen, menu.findItem(R.id.about)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView version = (TextView) dialog.findViewById(R.id.app_version);
		assertEquals("Version 1.0", version.getText().toString());
	}

	@Test
	public void timeBlinksWhileBlinkerRunsAndShowsWhenStopped() {
		final TextView time = new TextView(RuntimeEnvironment.getApplication());
		final boolean[] show = { false };
		// Flips the view on each run, as the screens' blink runnables do.
		BlinkController blinker = new BlinkController(new Runnable() {
			@Override
			public void run() {
				time.setVisibility(show[0] ? View.VISIBLE : View.INVISIBLE);
				show[0] = !show[0];
			}
		});

		blinker.startBlinking();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, time.getVisibility());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, time.getVisibility());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, time.getVisibility());

		blinker.stopBlinking();
		time.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, time.getVisibility());
	}
}
