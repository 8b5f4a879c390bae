/*
 * DeleteTest drives Delete from DoorList's menu through the Screens helpers. It checks the list
 * rows and the database rows after the screen hands its result back. The tests cover cancelling
 * with a box checked, deleting only the checked door, and editing a door that survives a delete.
 */
package com.norvezo.doorcodes;

import static org.junit.Assert.assertEquals;

import com.norvezo.doorcodes.sql.Door;

import org.junit.Test;

import java.util.Arrays;

public class DeleteTest extends Screens {

	@Test
	public void deleteRemovesTheCheckedDoorsAndCancelNone() {
		store(new Door("Alpha", "1"));
		store(new Door("Beta", "2"));
		store(new Door("Gamma", "3"));
		launch();

		Delete delete = menu(R.id.delete_menu_button, Delete.class);
		// Checks Alpha through its checkbox, which must still be undone by Cancel.
		delete.getListView().getChildAt(0).findViewById(R.id.checkbox).performClick();
		click(delete, R.id.cancelButton);
		back(list, delete);
		assertEquals(Arrays.asList("Alpha 1", "Beta 2", "Gamma 3"), rows(list));
		assertEquals(Arrays.asList("Alpha 1", "Beta 2", "Gamma 3"), stored());

		delete = menu(R.id.delete_menu_button, Delete.class);
		// A click on the row itself also toggles it; here that checks Beta, the second row.
		delete.getListView().getChildAt(1).performClick();
		click(delete, R.id.okButton);
		back(list, delete);
		assertEquals(Arrays.asList("Alpha 1", "Gamma 3"), rows(list));
		assertEquals(Arrays.asList("Alpha 1", "Gamma 3"), stored());
	}

	@Test
	public void doorEditedAfterADeleteKeepsOneRow() {
		store(new Door("Alpha", "1"));
		store(new Door("Beta", "2"));
		launch();
		Delete delete = menu(R.id.delete_menu_button, Delete.class);
		delete.getListView().getChildAt(0).performClick();
		click(delete, R.id.okButton);
		back(list, delete);

		// After Alpha is gone, row 0 is Beta; menu entry 0 opens Edit for it.
		longPress(0, 0);
		Edit edit = follow(list, Edit.class);
		type(edit, R.id.code, "22");
		click(edit, R.id.saveButton);
		back(list, edit);

		// One row means the save updated Beta rather than adding a second door.
		assertEquals(Arrays.asList("Beta 22"), rows(list));
	}
}
