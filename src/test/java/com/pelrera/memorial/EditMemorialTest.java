/*
 * Robolectric test that opens an existing memorial in the editor from its view screen and changes
 * its first name, location, family text and audio. It then saves, checks the stored copy through
 * Soap, reopens the editor and deletes the memorial. openEditor is used for both visits, so each
 * editor is filled from what the view screen loaded.
 */
package com.pelrera.memorial;

import static com.pelrera.memorial.AccountTest.started;
import static com.pelrera.memorial.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrera.memorial.model.MemorialLocation;
import com.pelrera.memorial.utils.Soap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class EditMemorialTest extends AppTest {
	/**
	 * Builds the view screen for the id and settles so its data loads, then presses Edit. The
	 * editor is built from the exact intent the view started, so it receives whatever extras the
	 * view passes.
	 */
	EditMemorialFromViewMemorial openEditor(String memorialId) {
		ViewSelctedMemorial view = Robolectric.buildActivity(ViewSelctedMemorial.class,
				new Intent().putExtra("memorial_id", memorialId)).setup().get();
		settle();
		view.findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertEquals(EditMemorialFromViewMemorial.class.getName(), edit.getComponent().getClassName());
		return Robolectric.buildActivity(EditMemorialFromViewMemorial.class, edit).setup().get();
	}

	@Test
	public void editChangesNameLocationTextAndMediaThenDeleteRemovesIt() throws Exception {
		String[] owner = newUser("Eve");
		logIn(owner);
		String last = "Edit" + System.nanoTime();
		// The prefilled values asserted below are the ones createMemorial stores for a memorial:
		// birth date "20/06/1915", family text "Her family", and a location named "Place of " plus
		// the last name.
		String id = createMemorial(owner, "Edna", last, 30, 30, "0", "0", file(".png"), file(".wav"));
		EditMemorialFromViewMemorial editor = openEditor(id);
		assertEquals("Edna", ((EditText) editor.findViewById(R.id.etFirstName)).getText().toString());
		assertEquals("20/06/1915", ((EditText) editor.findViewById(R.id.etBirthDate)).getText().toString());
		assertEquals("Her family", ((EditText) editor.findViewById(R.id.etFamily)).getText().toString());
		assertEquals("Place of " + last, ((TextView) editor.findViewById(R.id.txtLocations)).getText().toString());
		assertTrue(((TextView) editor.findViewById(R.id.txtAudio)).getText().toString().endsWith(".wav"));

		type(editor, R.id.etFirstName, "Edith");
		type(editor, R.id.etFamily, "Her large family");
		// The locations travel to the list screen as a serialized extra. The test edits the first
		// entry and returns it with its loc_id untouched, and the saved location must keep that
		// loc_id.
		editor.onClickLocations(null);
		Intent locations = shadowOf(editor).getNextStartedActivityForResult().intent;
		ArrayList<MemorialLocation> moved = (ArrayList<MemorialLocation>) locations.getSerializableExtra("memorial_location");
		moved.get(0).address = "New place";
		moved.get(0).lat = 31;
		shadowOf(editor).receiveResult(locations, Activity.RESULT_OK, new Intent().putExtra("memorial_location", moved));
		// Picking item 0 in the audio list dialog clears the audio. The saved family entry then
		// has an empty media value but keeps its image.
		editor.onClickAudioList(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("", ((TextView) editor.findViewById(R.id.txtAudio)).getText().toString());
		editor.findViewById(R.id.btnDone).performClick();
		settle();
		// A successful save shows the update toast and finishes the editor.
		assertEquals("The memorial has been updated.", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		JSONObject saved = new JSONArray(Soap.apiGetSingleMemorial("", "dev", "", id, "")).getJSONObject(0);
		assertEquals("Edith", saved.getString("first_name"));
		JSONObject location = saved.getJSONArray("memorial_locations").getJSONObject(0);
		assertEquals("New place", location.getString("location"));
		assertEquals(moved.get(0).loc_id, location.getString("loc_id"));
		JSONObject family = saved.getJSONObject("contribution_text").getJSONArray("family").getJSONObject(0);
		assertEquals("Her large family", family.getString("contribution_text"));
		assertEquals("", family.getString("media"));
		assertTrue(family.getString("media_image").endsWith(".png"));

		EditMemorialFromViewMemorial again = openEditor(id);
		assertEquals("Edith", ((EditText) again.findViewById(R.id.etFirstName)).getText().toString());
		// Confirming the delete dialog returns to MainActivity, after which the search by last
		// name reports "No List Found.".
		again.onClickDelete(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(MainActivity.class.getName(), started(again));
		assertTrue(Soap.apiSearchMemorial("", "", "dev", "closet", last, "0", "0", "15", "0").contains("No List Found."));
	}
}
