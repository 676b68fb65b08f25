package com.dalvotro.boxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: it runs each service the app starts (Robolectric
 * only records the intent), one instance per class as Android does, and hands the binders of the
 * services the screen binds to its connections. Background tasks run on the calling thread.
 */
final class AppHost {
	/**
	 * Keyed by class, so a second start of the same service reaches the running instance, as it
	 * does on a device.
	 */
	static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * This is never reset, so every onStartCommand in a run gets a new, increasing id.
	 */
	private static int startId;

	/** Starts the launcher screen resolved from the manifest and runs what it starts. */
	static ActivityController<Audio110948> startScreen() throws Exception {
		// Cleared first so a service instance from an earlier test is never reused.
		services.clear();
		// AsyncTasks run inline on the calling thread; a test that needs real threads sets the
		// executor back to null.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Bindings are registered before the screen is built, so a bind made while it starts up
		// connects at once.
		bindable(new Intent("com.dalvotro.boxing.soundboard.action.START", null, app, SoundboardService.class));
		bindable(new Intent("com.dalvotro.boxing.AudioCache.action.START", null, app, AudioCacheService.class));
		@SuppressWarnings("unchecked")
		Class<Audio110948> screen = (Class<Audio110948>) Class.forName(launch.getComponent().getClassName());
		ActivityController<Audio110948> controller = Robolectric.buildActivity(screen, launch).setup();
		settle();
		return controller;
	}

	/** Lets a bindService call with this intent connect to the running service of its class. */
	static void bindable(Intent intent) throws Exception {
		Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
	}

	/** The running instance of a service class, created on first use. */
	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls);
		// A service that stopped itself is destroyed and then replaced by a new instance, as the
		// next start would create one on a device.
		if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
			controller.destroy();
			controller = null;
		}
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) cls).create();
			services.put(cls, controller);
		}
		return (T) controller.get();
	}

	/** Runs started services and the main looper until neither has work left. */
	static void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Capped at 1000 rounds so services that keep starting each other cannot hang a test.
		for (int round = 0; round < 1000; round++) {
			// The looper runs first, so any startService call its posted work makes is picked up
			// in this same round.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
			service.onStartCommand(intent, 0, ++startId);
		}
	}
}
