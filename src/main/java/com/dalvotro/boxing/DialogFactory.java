package com.dalvotro.boxing;

import android.app.Activity;
import android.app.Dialog;

/**
 * Makes the plainest dialog for an activity.
 */
final class DialogFactory {

	static Dialog create(final Activity _activity) {
		// Gives a dialog with the default theme; callers set its content and title.
		return new Dialog(_activity);
	}
}
