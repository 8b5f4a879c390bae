/*
 * ExportImportTest covers moving doors through .dma files under external storage. Export writes
 * the checked doors, refuses to run with no door or no file name, and asks before it overwrites a
 * file. FileSelectionDialog browses folders, lists only .dma files, and on confirmation imports a
 * file into the database and the list. DoorIOManager.readFromFile is checked against malformed
 * entries and a missing file.
 */
package com.norvezo.doorcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.doorcodes.files.DoorIOManager;
import com.norvezo.doorcodes.files.FileSelectionDialog;
import com.norvezo.doorcodes.sql.Door;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportImportTest extends Screens {

	/**
	 * Export writes into doorcode_export under this directory, and the import dialog opens here.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	/**
	 * One key=value pair per line, each door starting at Name. The location keys appear only for a
	 * door with a place, with six decimals each.
	 */
	private static final String ALPHA_AND_BETA = "Name=Alpha\nCode=1\nHasLocation=true\nLatitude=1.500000\nLongitude=-2.250000\nName=Beta\nCode=2\n";

	private String read(File file) throws Exception {
		// Read and write both use UTF-8, so the comparisons are byte for byte.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void write(File file, String text) throws Exception {
		// The folders are created first, so files can be written before the app has made
		// doorcode_export.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void exportWritesTheCheckedDoorsAndAsksBeforeOverwriting() throws Exception {
		store(new Door("Alpha", "1", 1.5, -2.25));
		store(new Door("Beta", "2"));
		store(new Door("Gamma", "3"));
		launch();
		// Export puts the typed name into doorcode_export and adds .dma to it.
		File file = new File(root, "doorcode_export/mine.dma");

		Export export = menu(R.id.export_menu_button, Export.class);
		ListView rows = export.getListView();
		// Row 0 is checked by a row click and row 1 by its checkbox; both count as checked.
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
		type(export, R.id.filename, "mine");
		click(export, R.id.okButton);
		assertTrue(export.isFinishing());
		assertEquals(ALPHA_AND_BETA, read(file));

		export = menu(R.id.export_menu_button, Export.class);
		rows = export.getListView();
		// Nothing is checked on the second run, so the first toast is about selection. The file
		// name is checked only after that.
		click(export, R.id.okButton);
		assertEquals("Please select at least one code to export.", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(2).performClick();
		click(export, R.id.okButton);
		assertEquals("Please enter a file name.", ShadowToast.getTextOfLatestToast());
		type(export, R.id.filename, "mine");
		click(export, R.id.okButton);
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		assertFalse(export.isFinishing());
		// While the question is open the old file is untouched; a yes replaces it entirely with
		// Gamma.
		assertEquals(ALPHA_AND_BETA, read(file));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(export.isFinishing());
		assertEquals("Name=Gamma\nCode=3\n", read(file));
	}

	/**
	 * Each row is built through the adapter with no recycled view, so every file is named, not
	 * only the rows the ListView has laid out.
	 */
	private List<String> files(FileSelectionDialog dialog) {
		ListView listView = dialog.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			names.add(((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.text)).getText().toString());
		return names;
	}

	@Test
	public void importAddsTheFileDoorsToTheDatabaseAndTheList() throws Exception {
		write(new File(root, "doorcode_export/mine.dma"), ALPHA_AND_BETA);
		// A .txt file at the root must not appear in the dialog.
		write(new File(root, "notes.txt"), "Name=Gamma\nCode=3\n");
		store(new Door("Cellar", "7"));
		launch();

		FileSelectionDialog dialog = menu(R.id.import_menu_button, FileSelectionDialog.class);
		assertEquals(root.getCanonicalPath(), text(dialog, R.id.path));
		// At the start directory, home is disabled.
		assertFalse(dialog.findViewById(R.id.homeButton).isEnabled());
		assertTrue(files(dialog).contains("doorcode_export"));
		assertFalse(files(dialog).contains("notes.txt"));

		ListView listView = dialog.getListView();
		int folder = files(dialog).indexOf("doorcode_export");
		listView.performItemClick(listView.getChildAt(folder), folder, folder);
		assertEquals(Arrays.asList("mine.dma"), files(dialog));
		// Up returns to the root, where doorcode_export keeps the same index, so it can be entered
		// again.
		click(dialog, R.id.upButton);
		assertEquals(root.getCanonicalPath(), text(dialog, R.id.path));
		listView.performItemClick(listView.getChildAt(folder), folder, folder);
		assertTrue(dialog.findViewById(R.id.homeButton).isEnabled());

		// Inside the folder, row 0 is mine.dma; the positive answer confirms the import.
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		back(list, dialog);

		assertEquals(Arrays.asList("Alpha 1 (place)", "Beta 2", "Cellar 7"), rows(list));
		// Imported doors are added after the existing Cellar, keeping their place; the list shows
		// all three sorted by name.
		assertEquals(Arrays.asList("Cellar 7", "Alpha 1 @1.5,-2.25", "Beta 2"), stored());
	}

	@Test
	public void readingSkipsDoorsWithoutNameOrCodeAndDropsBadPlaces() throws Exception {
		File file = new File(root, "rules.dma");
		// A Code line before any Name belongs to no door and is dropped. NoCode has no code and is
		// skipped, and a value keeps everything after the first '='. An unparseable latitude keeps
		// the door but drops its place. Coordinates without HasLocation=true are ignored, while
		// TRUE in any case is accepted.
		write(file, "Code=0000\nName=NoCode\nName=Equals\nCode=12=3\n"
				+ "Name=BadLat\nCode=5\nHasLocation=true\nLatitude=north\nLongitude=10.0\n"
				+ "Name=NoFlag\nCode=6\nLatitude=3.0\nLongitude=4.0\n"
				+ "Name=Placed\nCode=7\nHasLocation=TRUE\nLatitude=1.5\nLongitude=2.5\n");

		assertEquals(Arrays.asList("Equals 12=3", "BadLat 5", "NoFlag 6", "Placed 7 @1.5,2.5"), described(DoorIOManager.readFromFile(file.getPath(), app)));

		// A missing file gives null and a toast that starts "Error: File not found:".
		assertNull(DoorIOManager.readFromFile(new File(root, "missing.dma").getPath(), app));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: File not found:"));
	}
}
