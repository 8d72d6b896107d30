/*
 * Tests make one driver each, launch a screen through it and call settle after every action.
 * settle pumps the main looper and delivers every started service intent until none is left, so
 * work a screen hands to a service is done before the next assertion. AudioService is one
 * controller that both started intents and bound screens reach. Every other service class is
 * created once and reused for later intents.
 */
package com.norvavio.organtunggalberkah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the device's part for the start and the screen tests: it tells Robolectric's MediaPlayer
 * that every track plays for three seconds, binds the screens to a real AudioService, and hands
 * every intent the app starts to its service, as the system would.
 */
final class ScreenDriver {
	/**
	 * With 3000 ms per track, a screen's total time reads "0:03".
	 */
	static final int TRACK_MILLIS = 3000;
	final Application app = RuntimeEnvironment.getApplication();
	final ServiceController<AudioService> audio;
	/**
	 * Services other than AudioService, one instance per class, kept so that later intents reach
	 * the same object.
	 */
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

	ScreenDriver() {
		// Every data source gets a duration of TRACK_MILLIS and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		audio = Robolectric.buildService(AudioService.class).create();
		// A bind to AudioService returns the binder of the same instance held in audio, so bound
		// calls and started commands act on one service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioService.class), audio.get().onBind(null));
	}

	/** Launches the screen as the launcher does and lets it settle. */
	<A extends Activity> ActivityController<A> launch(Class<A> screen) throws Exception {
		// setup takes the activity through create, start, resume and visible before the looper is
		// pumped.
		ActivityController<A> controller = Robolectric.buildActivity(screen).setup();
		settle();
		return controller;
	}

	/** Runs the main looper and every started service until nothing is left to do. */
	void settle() throws Exception {
		ShadowLooper.idleMainLooper();
		Intent intent;
		// Delivering an intent can post work or start more services, so the looper is idled and
		// the queue read again after each one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			deliver(intent);
			ShadowLooper.idleMainLooper();
		}
	}

	private void deliver(Intent intent) throws Exception {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		if (type == AudioService.class) {
			// The intent goes to the existing controller instead of a new service, so playback
			// state persists across commands.
			audio.withIntent(intent).startCommand(0, 1);
			return;
		}
		Service service = services.get(type);
		if (service == null) {
			service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
			services.put(type, service);
		}
		if (service instanceof IntentService) {
			// onHandleIntent is protected, so it is reached through reflection and runs at once on
			// the test thread. getDeclaredMethod only finds a method declared by that class
			// itself, not one it inherits.
			Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
		} else {
			// Plain services get onStartCommand with flags 0 and start id 1.
			service.onStartCommand(intent, 0, 1);
		}
	}
}
