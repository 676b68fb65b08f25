package com.dalvotro.boxing;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the screen's action bar from its theme: background, title and the home item.
 */
final class ActionBarHelper {

	/**
	 * The theme the activity runs with (its own or the application's), 0 when it has none.
	 */
	static int getThemeStyle(final Activity _activity) {
		try {
			// getThemeResource gives the activity's own theme, or the application's when the
			// activity sets none.
			return _activity.getPackageManager().getActivityInfo(_activity.getComponentName(), 0).getThemeResource();
		}
		catch (PackageManager.NameNotFoundException e) {
			// A component the package manager cannot find counts as having no theme, so
			// updateTheme leaves the bar as it is.
			return 0;
		}
	}

	/**
	 * Shows the up arrow or not, and puts the background drawable on the bar unless it is 0.
	 */
	static void setupActionBar(final ActionBar _actionBar, final boolean _homeAsUp, final int _backgroundRes) {
		_actionBar.setDisplayHomeAsUpEnabled(_homeAsUp);
		if (_backgroundRes != 0) {
			_actionBar.setBackgroundDrawable(_actionBar.getThemedContext().getResources().getDrawable(_backgroundRes));
		}
	}

	/**
	 * The title is set before updateTheme, so a bar that is shown already has its label.
	 */
	static void applyThemeStyle(final Activity _activity, final ActionBar _actionBar, final int _themeStyle) {
		_actionBar.setTitle(getTitle(_activity, _themeStyle));
		updateTheme(_actionBar, _themeStyle);
	}

	/**
	 * A screen with a theme shows its action bar whenever it starts.
	 */
	static void updateTheme(final ActionBar _actionBar, final int _themeStyle) {
		// A null bar is skipped, so callers need not check.
		if (_actionBar != null && _themeStyle != 0) {
			_actionBar.show();
		}
	}

	/**
	 * The title the bar shows: the activity's label.
	 */
	static String getTitle(final Activity _activity, final int _themeStyle) {
		return _activity.getTitle().toString();
	}

	/**
	 * The home item leaves the screen.
	 */
	static boolean onItemSelected(final Activity _activity, final MenuItem _item) {
		// android.R.id.home is the id the bar gives its home item; returning true marks the item
		// handled.
		if (_item.getItemId() == android.R.id.home) {
			_activity.finish();
			return true;
		}
		return false;
	}
}
