package com.dalvotro.boxing;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: opens the app's launcher screen on Robolectric's host and prints what it
 * shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Audio110948 screen = AppHost.startScreen().get();
		System.out.println(screen.getSupportActionBar().getTitle());
		ListAdapter rows = screen.getListAdapter();
		// The adapter may be null before any list is set; then no rows are printed.
		for (int row = 0; rows != null && row < rows.getCount(); row++) {
			System.out.println("  " + ((AudioItem) rows.getItem(row)).getTitle());
		}
	}
}
