package com.norvezo.doorcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.doorcodes.sql.Door;
import com.norvezo.doorcodes.sql.DoorSQLHelper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the screens as Android joins them: DoorList is launched, a menu item or a button starts the
 * next screen with the intent it sent, and a finished screen's result goes back to its starter.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	protected final Context app = RuntimeEnvironment.getApplication();
	protected ActivityController<DoorList> listControl;
	protected DoorList list;

	protected Door store(Door door) {
		DoorSQLHelper helper = new DoorSQLHelper(app);
		helper.putDoor(door);
		helper.close();
		return door;
	}

	protected List<String> stored() {
		DoorSQLHelper helper = new DoorSQLHelper(app);
		List<String> names = described(helper.getAllDoors());
		helper.close();
		return names;
	}

	/** Each door as "name code", with " @lat,lon" when it has a place. */
	protected List<String> described(List<Door> doors) {
		List<String> names = new ArrayList<String>();
		for (Door door : doors)
			names.add(door.name + " " + door.code + (door.hasLocation ? " @" + door.latitude + "," + door.longitude : ""));
		return names;
	}

	protected void useGps(boolean on) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useGps", on).commit();
	}

	protected DoorList launch() {
		listControl = Robolectric.buildActivity(DoorList.class).setup();
		return list = listControl.get();
	}

	/** Lets the time pass, so the next door stored is newer. */
	protected void later() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
	}

	/** Runs the activity that from started last, with the intent it sent. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent sent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), sent.getComponent().getClassName());
		return Robolectric.buildActivity(type, sent).setup().get();
	}

	protected <T extends Activity> T menu(int itemId, Class<T> type) {
		assertTrue(shadowOf(list).clickMenuItem(itemId));
		return follow(list, type);
	}

	/** Hands the finished activity's result to the one that started it. */
	protected void back(Activity from, Activity started) {
		assertTrue(started.isFinishing());
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Long-presses a row of DoorList and picks an entry of its menu. */
	protected void longPress(int position, int entry) {
		ListView listView = list.getListView();
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	/** Presses a button of the dialog shown last. */
	protected void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Each row as "name code", with " (place)" for the key_target icon and "near " on suggested rows. */
	protected List<String> rows(ListActivity activity) {
		ListView listView = activity.getListView();
		ListAdapter adapter = listView.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			String shown = ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.code)).getText();
			if (row.findViewById(R.id.suggest_text) != null)
				shown = "near " + shown;
			else if (shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() == R.drawable.key_target)
				shown += " (place)";
			rows.add(shown);
		}
		return rows;
	}

	/** A GPS fix, delivered as the LocationManager delivers it. */
	protected void fix(double lat, double lon) {
		fix(LocationManager.GPS_PROVIDER, lat, lon);
	}

	protected void fix(String provider, double lat, double lon) {
		later(); // DoorList asks for at most one fix every 2 seconds.
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
