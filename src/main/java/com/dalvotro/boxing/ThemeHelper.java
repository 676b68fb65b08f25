package com.dalvotro.boxing;

import android.content.Context;

/**
 * Finds the drawable a named theme gives the action bar.
 */
public class ThemeHelper {

	/**
	 * The id of the app's drawable with the theme's name, or 0 when the app has none.
	 */
	public int getThemeResource(final Context _context, final String _theme) {
		// The name must match the drawable's resource name exactly, without extension; any other
		// name gives 0.
		return _context.getResources().getIdentifier(_theme, "drawable", _context.getPackageName());
	}
}
