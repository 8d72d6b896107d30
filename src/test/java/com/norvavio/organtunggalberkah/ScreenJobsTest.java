/*
 * Runs every test once for each of eight screen numbers, building the Audio<number> activity by
 * name and driving it through its real UI with ScreenDriver. The helpers wrap row reads, clicks,
 * options and context menu choices, and most call settle afterwards so service work and UI updates
 * finish before the assertions. Some tests write the saved playlist JSON before launch to control
 * what the screen opens with. One test starts a local ShoutcastServer, which tearDown stops.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import shoutcast.ShoutcastServer;

/**
 * Every job a user does on a playlist screen, run through each screen's own UI from its launch.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
	/**
	 * The name pattern labels each run "Audio" followed by its number.
	 */
	@Parameters(name = "Audio{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
			{ "136219" }, { "136222" }, { "136227" }, { "136243" },
			{ "136264" }, { "136314" }, { "136323" }, { "136331" },
		});
	}

	/**
	 * The preferences file the screens keep their modes in; the tests read the PLAYLIST_MODE and
	 * REPEAT_MODE keys as enum names.
	 */
	private static final String PREFS = "com.norvavio.organtunggalberkah.AudioActivity";
	private final String number;
	private ScreenDriver driver;
	private ActivityController<? extends Activity> controller;
	private ShoutcastServer radio;

	public ScreenJobsTest(String number) {
		this.number = number;
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// External storage is marked mounted first, and each test gets a new driver, so it starts
		// with a fresh AudioService and an empty service cache.
		driver = new ScreenDriver();
	}

	@After
	public void tearDown() {
		if (radio != null) {
			radio.stop();
		}
	}

	private Activity launch() throws Exception {
		// The class is the package name plus ".Audio" and the number, for example Audio136219;
		// Class.forName fails the test if it does not exist.
		Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + ".Audio" + number)
				.asSubclass(Activity.class);
		controller = driver.launch(screen);
		return controller.get();
	}

	private ListView list() {
		return (ListView) controller.get().findViewById(android.R.id.list);
	}

	private String row(int position) {
		ListView list = list();
		// The row is built fresh from the adapter instead of being read from the ListView's
		// children, so any position can be read, on screen or not.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	private TextView text(int id) {
		return (TextView) controller.get().findViewById(id);
	}

	private AudioService service() {
		return driver.audio.get();
	}

	private void click(int id) throws Exception {
		controller.get().findViewById(id).performClick();
		driver.settle();
	}

	private MenuBuilder optionsMenu() {
		Activity activity = controller.get();
		// A new menu is built on each call and then created and prepared by the activity, so its
		// items reflect the screen's current state.
		MenuBuilder menu = new MenuBuilder(activity);
		// Home is added by hand so that option(android.R.id.home) can find it.
		menu.add(0, android.R.id.home, 0, "Home");
		((com.actionbarsherlock.app.SherlockListActivity) activity).onCreateOptionsMenu(menu);
		((com.actionbarsherlock.app.SherlockListActivity) activity).onPrepareOptionsMenu(menu);
		return menu;
	}

	private void option(int id) throws Exception {
		((com.actionbarsherlock.app.SherlockListActivity) controller.get())
				.onOptionsItemSelected(optionsMenu().findItem(id));
		driver.settle();
	}

	/** Long-presses a row and picks the entry of the given group from its context menu. */
	private void longPress(int position, int group) throws Exception {
		choose(position, group);
		driver.settle();
	}

	/**
	 * Unlike longPress, choose does not settle, so a service it starts stays queued and the test
	 * can inspect the intent before it is delivered.
	 */
	private void choose(int position, int group) {
		Activity activity = controller.get();
		ListView list = list();
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The menu info wraps a freshly built row for the position, with id 0.
		activity.onCreateContextMenu(menu, list,
				new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, 0));
		android.view.MenuItem chosen = null;
		// If several entries share the group, the last one wins.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				chosen = menu.getItem(i);
			}
		}
		assertNotNull("context entry " + group, chosen);
		activity.onContextItemSelected(chosen);
	}

	/** Waits for the screen's background tasks, running the main looper meanwhile. */
	private void await(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of 10 ms with a settle each, about 5 seconds, then the assertion fails
		// the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			driver.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private int drawable(int id) {
		// The shadow reports which drawable resource the icon was created from, so the shuffle and
		// repeat icons can be compared by resource id.
		return shadowOf(((ImageView) controller.get().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Writes the screen's saved playlist as the manager keeps it, as a run with remote items would. */
	private void savePlaylist(JSONArray items, long savedAt) throws Exception {
		// id and name are both "Audio<number>/playlist_597308_495624_<number>", and savedAt is
		// stored next to the items. The file goes in the app's files directory as
		// Audio<number>_playlist.json.
		JSONObject playlist = new JSONObject().put("savedAt", savedAt)
				.put("id", "Audio" + number + "/playlist_597308_495624_" + number)
				.put("name", "Audio" + number + "/playlist_597308_495624_" + number).put("items", items);
		File file = new File(driver.app.getFilesDir(), "Audio" + number + "_playlist.json");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(playlist.toString().getBytes("UTF-8"));
		}
	}

	private static JSONObject item(String uri, String type, String title) throws Exception {
		// type is given as the enum name, for example ASSET, REMOTE or STREAM.
		return new JSONObject().put("uri", uri).put("type", type).put("title", title);
	}

	@Test
	public void opensWithItsTracksReusesTheSavedListAndRefreshExpandsIt() throws Exception {
		launch();
		// With no saved file the screen opens with its four bundled tracks.
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("Organ track 1", row(0));
		assertEquals("Organ track 4", row(3));
		// The first screen is fully torn down and settled, so the next launch is a new activity
		// that reads the file written below.
		controller.pause().stop().destroy();
		driver.settle();

		JSONArray saved = new JSONArray();
		for (int i = 0; i < 40; i++) {
			saved.put(item("track02.wav", "ASSET", "Saved track " + i));
		}
		savePlaylist(saved, System.currentTimeMillis());
		launch();
		// The 40 saved items replace the four bundled ones.
		assertEquals(40, list().getAdapter().getCount());
		assertEquals("Saved track 0", row(0));
		list().setSelection(25);
		driver.settle();
		// After the list is scrolled to 25, the screen is recreated as on a rotation, and the
		// first visible row must still be 25.
		controller.recreate();
		driver.settle();
		assertEquals(25, list().getFirstVisiblePosition());

		// Refresh drops the saved list, and the four bundled tracks come back.
		option(R.id.refresh);
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("Organ track 1", row(0));
	}

	@Test
	public void playsPausesSeeksStopsAndMovesBetweenTracks() throws Exception {
		launch();
		// Clicking position 1 starts the second track; its 3000 ms length shows as "0:03".
		shadowOf(list()).performItemClick(1);
		driver.settle();
		assertEquals(PlayerState.Playing, service().getState());
		assertEquals("Organ track 2", service().getCurrentItem().getTitle());
		assertTrue(text(R.id.track_title).getText().toString().contains("Organ track 2"));
		assertEquals("0:03", text(R.id.time_total).getText().toString());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, controller.get().findViewById(R.id.play).getVisibility());

		SeekBar seekBar = (SeekBar) controller.get().findViewById(R.id.seekbar);
		// setProgress alone does not seek, so the listener is called by hand as a user drag ends.
		// Playback may move on during settle, so any position from 1500 up to 2000 is accepted.
		seekBar.setProgress(1500);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		driver.settle();
		assertTrue(service().getPosition() >= 1500 && service().getPosition() < 2000);

		click(R.id.pause);
		assertEquals(PlayerState.Paused, service().getState());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.play).getVisibility());
		boolean blinked = false;
		// Six 500 ms steps give 3 seconds of looper time; at least one of them must find the
		// current time hidden.
		for (int i = 0; i < 6; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			blinked |= text(R.id.time_current).getVisibility() != View.VISIBLE;
		}
		assertTrue("time blinks while paused", blinked);

		click(R.id.play);
		assertEquals(PlayerState.Playing, service().getState());
		// After play resumes, every 500 ms step must find the current time visible.
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			assertEquals("time stops blinking when playing", View.VISIBLE, text(R.id.time_current).getVisibility());
		}
		click(R.id.next);
		assertEquals("Organ track 3", service().getCurrentItem().getTitle());
		click(R.id.prev);
		assertEquals("Organ track 2", service().getCurrentItem().getTitle());
		assertTrue(text(R.id.track_title).getText().toString().contains("Organ track 2"));

		// Stop comes from the options menu, and the play button shows again.
		option(R.id.stop);
		assertEquals(PlayerState.Stopped, service().getState());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatFromTheIndicatorsAndTheMenu() throws Exception {
		launch();
		android.content.SharedPreferences prefs = driver.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		shadowOf(list()).performItemClick(0);
		driver.settle();

		// Clicking the box around each indicator switches its mode. The saved preference, the icon
		// and the service's mode are all checked; repeat goes to ONE_TRACK on the first click.
		click(R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, service().getPlaylist().getPlaylistMode());
		click(R.id.indicator_repeat_box);
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		assertEquals(R.drawable.ic_indicator_repeat_one, drawable(R.id.indicator_repeat));
		assertEquals(RepeatMode.ONE_TRACK, service().getRepeatMode());

		// The menu entries set a given mode directly instead of switching to the next one.
		option(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(R.drawable.ic_indicator_repeat_all, drawable(R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, service().getRepeatMode());
		option(R.id.shuffle_mode_off);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SEQUENTIAL, service().getPlaylist().getPlaylistMode());
	}

	@Test
	public void trackInfoForBundledRemoteAndLiveItemsSurvivesRotation() throws Exception {
		CountDownLatch rotated = new CountDownLatch(1);
		// The transform blocks the tag read of the bundled asset until the latch opens, so the
		// read is still running when the screen is recreated. It returns "bundled track", the key
		// under which the artist is registered below.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				rotated.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return "bundled track";
		});
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled track"),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bundled artist");
		String remote = "http://127.0.0.1:9/remote.mp3";
		// The album for the remote URI is registered with the shadow retriever under the same
		// string.
		ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote album");
		File audio = new File("src/main/assets/Audio" + number + "/track01.wav");
		// The stream server plays this screen's track01.wav on a free loopback port; the 5 is what
		// the info dialog must show as "Max listeners: 5".
		radio = new ShoutcastServer(audio, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), "Organ live", 5, 64);
		String live = "http://127.0.0.1:" + radio.getPort() + "/;stream.mp3";
		// One item of each kind: ASSET, REMOTE and STREAM.
		savePlaylist(new JSONArray().put(item("track01.wav", "ASSET", "Bundled"))
				.put(item(remote, "REMOTE", "Remote")).put(item(live, "STREAM", "Live")), System.currentTimeMillis());
		launch();

		// Rotated while the tags are read and the saved list loads again.
		longPress(0, 6);
		// The screen is recreated while the tag read is blocked, and only then is the read
		// released. Robolectric does not show the managed dialog on the new activity, so the test
		// shows dialog 3 itself.
		controller.recreate();
		rotated.countDown();
		controller.get().showDialog(3);
		await(() -> text2(R.id.title_text).equals("Bundled"));
		ok();
		longPress(0, 6);
		// A second long press on the same row must show the artist read from the tags, with the
		// title unchanged.
		await(() -> text2(R.id.artist_text).equals("Bundled artist"));
		assertEquals("Bundled", text2(R.id.title_text));
		ok();

		longPress(1, 6);
		await(() -> text2(R.id.album_text).equals("Remote album"));
		ok();

		longPress(2, 6);
		// For the live item the dialog must show the station name in its title and the max
		// listeners in its stream text.
		await(() -> text2(R.id.title_text).contains("Organ live") && text2(R.id.shoutcast_text).contains("Max listeners: 5"));

		ShadowDialog.getLatestDialog().dismiss();
		controller.recreate();
		driver.settle();
		// A device shows the managed dialog again after a rotation; Robolectric does not restore it.
		controller.get().showDialog(2);
		await(() -> text2(R.id.title_text).contains("Organ live") && text2(R.id.shoutcast_text).contains("Max listeners: 5"));
	}

	private void ok() throws Exception {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		driver.settle();
		// A device prepares a managed dialog at each show, Robolectric only when it creates it.
		controller.get().removeDialog(2);
	}

	/**
	 * Returns "" when no dialog is showing or the view is missing or not visible, so the await
	 * conditions stay false until the dialog fills in.
	 */
	private String text2(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		TextView view = (TextView) dialog.findViewById(id);
		return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
	}

	@Test
	public void longPressSetsSoundsAndShares() throws Exception {
		launch();
		// Context menu groups 1, 2 and 3 map to the ringtone, notification and alarm types.
		int[][] types = { { 1, RingtoneManager.TYPE_RINGTONE }, { 2, RingtoneManager.TYPE_NOTIFICATION },
				{ 3, RingtoneManager.TYPE_ALARM } };
		// The extra keys share the service's class name as their prefix.
		String extra = "com.norvavio.organtunggalberkah.SetRingtoneService.";
		for (int[] type : types) {
			// choose is used so each started intent stays queued and can be read; position 2 is
			// track03.wav.
			choose(2, type[0]);
			Intent started = shadowOf(driver.app).getNextStartedService();
			assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
			assertEquals(type[1], started.getIntExtra(extra + "RINGTONE_TYPE", -1));
			assertEquals("track03.wav", ((AudioItem) started.getParcelableExtra(extra + "AUDIO_ITEM")).getUri());
			assertEquals("Audio" + number, started.getStringExtra(extra + "AUDIO_FOLDER"));
		}

		// Group 4 shares the row, starting an ACTION_SEND activity whose text holds the track
		// title.
		longPress(1, 4);
		Intent shared = shadowOf(driver.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Organ track 2"));
	}

	@Test
	public void optionsMenuSharesGoesToTheCurrentTrackShowsAboutAndGoesHome() throws Exception {
		JSONArray saved = new JSONArray();
		// 60 saved items make position 48 far enough down that jumping to it changes the first
		// visible row.
		for (int i = 0; i < 60; i++) {
			saved.put(item("track02.wav", "ASSET", "Saved track " + i));
		}
		savePlaylist(saved, System.currentTimeMillis());
		launch();
		assertTrue(optionsMenu().findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);

		option(R.id.goto_current_track);
		// With nothing playing, the jump only shows a toast.
		assertEquals(driver.app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		shadowOf(list()).performItemClick(48);
		list().setSelection(0);
		driver.settle();
		option(R.id.goto_current_track);
		assertEquals(48, list().getFirstVisiblePosition());
		// After a track plays, the jump scrolls back to 48, and the count stays at one because the
		// second jump shows no toast.
		assertEquals(1, ShadowToast.shownToastCount());

		option(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		about.dismiss();

		// Home finishes the activity.
		option(android.R.id.home);
		assertTrue(controller.get().isFinishing());
	}
}
