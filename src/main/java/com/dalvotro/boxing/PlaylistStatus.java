package com.dalvotro.boxing;

/**
 * The state of the playlist manager's last load, expand or save.
 */
public enum PlaylistStatus {
	/**
	 * ERROR broadcasts carry a status by its name, so renaming a constant breaks the receiver's
	 * valueOf.
	 */
	NONE, LOADING, LOADED, NOT_LOADED, EXPANDING, EXPANDED, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
