package com.dalvotro.boxing;

/**
 * A background load that the screen can cancel, whatever kind of task runs it.
 */
public interface CancellableTask {
	/**
	 * As in AsyncTask, true also allows a running thread to be interrupted.
	 */
	boolean cancel(boolean mayInterrupt);
}
