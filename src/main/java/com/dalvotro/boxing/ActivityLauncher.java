/*
 * Starts activities through LifecycleTracker: each launch clears pending actions and then
 * schedules an ActivityStartAction. launchNamedActivity resolves a class name relative to the
 * app's package. An Activity subclass is launched with a clear-top intent. Any other class is
 * instantiated, and each of its declared methods named runIntent is invoked reflectively with the
 * activity.
 */
package com.dalvotro.boxing;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

	/**
	 * Uses the same clear-then-schedule order as the activity branch of launchNamedActivity.
	 */
	public static final void launchIntent(final Activity _activity, final Intent _intent) {
		LifecycleTracker.clearPending();
		LifecycleTracker.schedule(_activity, new ActivityStartAction(_activity, _intent));
	}

	public static final void launchNamedActivity(final Activity _activity, final String _activityName, final String _friendlyName) {
		String packageName = _activity.getPackageName();
		// For example, package com.dalvotro.boxing and name Foo give com.dalvotro.boxing.Foo.
		String activityClassName = packageName + "." + _activityName;
		Class<?> activityClass = null;

		try {
			activityClass = Class.forName(activityClassName);

			if (Activity.class.isAssignableFrom(activityClass)) {
				Intent intent = new Intent(_activity, activityClass);
				// Reuses an existing instance and closes the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				LifecycleTracker.clearPending();
				LifecycleTracker.schedule(_activity, new ActivityStartAction(_activity, intent));
			} else {
				// not an activity: instantiate it and call each declared "runIntent" method
				Object task = activityClass.newInstance();

				Method[] methods = activityClass.getDeclaredMethods();
				int methodCount = methods.length;

				for (int methodIndex = 0; methodIndex < methodCount; methodIndex++) {
					Method method = methods[methodIndex];
					if (method.getName().equals("runIntent")) {
						try {
							// An exception thrown inside a runIntent method is swallowed, so later
							// matching methods are still tried. A missing class, a failed
							// instantiation or an access failure is caught below and ends the call
							// quietly.
							method.invoke(task, _activity);
						} catch (InvocationTargetException invocationException) {
						}
					}
				}
			}
		} catch (ClassNotFoundException notFound) {
		} catch (InstantiationException instantiationException) {
		} catch (IllegalAccessException illegalAccessException) {
		}
	}
}
