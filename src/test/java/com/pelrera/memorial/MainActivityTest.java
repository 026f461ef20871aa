/*
 * Checks, without logging in, where the home screen's buttons and navigation drawer lead. It also
 * checks that the drawer on RecordLocation ignores its own row and returns home from row 0.
 */
package com.pelrera.memorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void homeOpensSearchLoginAndTheDrawer() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Keep Their Memory Alive", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());

		home.findViewById(R.id.btnSearchForMemorial).performClick();
		assertEquals(SearchMemorialActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// No user is logged in here, so creating a memorial goes to LoginActivity.
		home.findViewById(R.id.btnCreateMemorial).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The drawer is an AlertDialog holding a list of ten rows. Row 1 is Search Memorials and
		// row 3 opens RecordLocation.
		home.findViewById(R.id.imgDrawer).performClick();
		ListView rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("Search Memorials", ((TextView) rows.getAdapter().getView(1, null, rows)
				.findViewById(R.id.txtNavItem)).getText().toString());
		shadowOf(rows).performItemClick(3);
		assertEquals(RecordLocation.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		RecordLocation record = Robolectric.setupActivity(RecordLocation.class);
		record.findViewById(R.id.imgDrawer).performClick();
		rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		// Picking row 3 while already on RecordLocation starts nothing. Row 0 still goes back to
		// MainActivity.
		shadowOf(rows).performItemClick(3);
		assertNull(shadowOf(record).getNextStartedActivity());
		shadowOf(rows).performItemClick(0);
		assertEquals(MainActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
	}
}
