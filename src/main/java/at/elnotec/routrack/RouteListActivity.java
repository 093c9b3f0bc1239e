/*
 * Lists the newest recorded routes and opens a tapped route on a map, statistics or chart screen.
 * The choice comes from a radio group whose selection is saved in the default shared preferences.
 * onResume opens a readable database and fills the list through displayItems, and onPause closes
 * the cursor and the database again. A long press opens a context menu with export, import,
 * rename, statistic recalculation, continued recording and delete; rename and delete refill the
 * list afterwards.
 */
package at.elnotec.routrack;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import at.elnotec.routrack.db.RoutesTbl;

public class RouteListActivity extends ListActivity
{
	private static String TAG = "RouTrack";
	private static final String CL = RouteListActivity.class.getSimpleName() + " ";
	private static RouTrackApplication rouTrack;

	private SimpleCursorAdapter adapter;
	private SQLiteDatabase db;
	/**
	 * COLS_DB and IDS_VIEW pair up by position: Descr fills the first text line and Date the
	 * second, which RouteAdapter then overwrites.
	 */
	private static final String[] COLS_DB = new String[] { "Descr", "Date" };
	private static final int[] IDS_VIEW = new int[] { android.R.id.text1, android.R.id.text2 };

	private RadioGroup radioGroup;
	private SharedPreferences prefs;

	/**
	 * Values stored under keyRadio. They are kept apart from the generated radio button IDs, and
	 * onResume and radioCheckChanged translate between the two.
	 */
	private static final int VAL_MAP = 0;
	private static final int VAL_STAT = 1;
	private static final int VAL_CHART = 2;
	private static final String keyRadio = "ListRadioChecked";

	@Override
	public void onCreate(Bundle icicle)
	{
		TAG = "RouTrack";
		super.onCreate(icicle);
		if (RouTrackApplication.DEBUG)
		{
			Log.d(TAG, CL + "onCreate");
		}

		setContentView(R.layout.routelist);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		radioGroup = (RadioGroup) findViewById(R.id.grpMapStat);
		
		rouTrack = (RouTrackApplication) getApplication();
		
		registerListeners();
		
		// Only the list view gets the context menu, which onCreateContextMenu checks by ID.
		registerForContextMenu(findViewById(android.R.id.list));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "onResume");
		}
		// A new database is opened on every resume because onPause closes it, and displayItems
		// reads through this field.
		db = new RouTrackDB(this).getReadableDatabase();
		displayItems();

		// Statistics is the default when nothing has been saved. radioGroup.check can fire the
		// change listener, which just stores the same value again.
		int checked = prefs.getInt(keyRadio, VAL_STAT);
		int id=0;
		switch (checked) {
		case VAL_MAP:
			id = R.id.radioMap;
			break;
		case VAL_STAT:
			id = R.id.radioStat;
			break;
		case VAL_CHART:
			id = R.id.radioChart;
			break;
		}
		radioGroup.check(id);
	}

	@Override
	protected void onPause()
	{
		try {
			super.onPause();
			if (RouTrackApplication.DEBUG) {
				Log.d(TAG, CL + "onPause");
			}
			// The cursor is released from activity management before it is closed, and adapter is
			// set to null to mark that no cursor is open.
			if (adapter != null) {
				stopManagingCursor(adapter.getCursor());
				adapter.getCursor().close();
				adapter = null;
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception exc) {
		}
	}

	private void registerListeners()
	{
		((Button) findViewById(R.id.btnBackFromRouteList))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						startActivity(new Intent(getApplication(), MainActivity.class));
						finish();
					}
				});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				radioCheckChanged(group, checkedID);
			}
		});
	}
	
	/**
	 * Maps the checked button ID to its stored value and commits it synchronously. An unrecognised
	 * ID stores 0, the VAL_MAP value.
	 */
	private void radioCheckChanged(RadioGroup group, int checkedID)
	{
		SharedPreferences.Editor ed = prefs.edit();
		int val=0;
		switch (checkedID) {
		case R.id.radioMap:
			val = VAL_MAP;
			break;
		case R.id.radioStat:
			val = VAL_STAT;
			break;
		case R.id.radioChart:
			val = VAL_CHART;
			break;
		}
		ed.putInt(keyRadio, val);
		ed.commit();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "onCreateContextMenu");
		}
		if (v.getId() == android.R.id.list) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menulist, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info's id is the adapter row ID of the long-pressed item, and it is used
		// directly as the route ID. Import ignores it.
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long routeID = mi.id;
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.menuListExport:
			String msg = rouTrack.exportRoute(routeID);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		case R.id.menuListImport:
			startActivity(new Intent(this, FileSelectionActivity.class));
			break;
		case R.id.menuListRenameRoute:
			showRenameDialog(routeID);
			break;
		case R.id.menuListRecalcStat:
			// Recalculation opens the statistics screen with the recalc flag true, whereas a plain
			// list tap passes false.
			showStat(routeID, true);
			break;
		case R.id.menuListContinueRec:
			continueRouteRecording(routeID);
			break;			
		case R.id.menuListDelete:
			showDeleteConfirmation(routeID);
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap's target depends on the radio button checked at that moment.
		int radioBtn = radioGroup.getCheckedRadioButtonId();
		switch (radioBtn) {
		case R.id.radioMap:
			showOnMap(id);
			break;
		case R.id.radioStat:
			showStat(id, false);
			break;
		case R.id.radioChart:
			showChart(id);
			break;
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * The route ID and the recalc flag travel as intent extras under the application's keys;
	 * showOnMap and showChart use the same ID key.
	 */
	private void showStat(long id, boolean recalc) {
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "ID "+id+" anzeigen als Statistik");
		}
		Intent intent = new Intent(this,RouteStatActivity.class);
		intent.putExtra(RouTrackApplication.keyRouteID, id);
		intent.putExtra(RouTrackApplication.keyRecalc, recalc);
		startActivity(intent);
	}

	private void showOnMap(long id) {
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL+"ID "+id+" anzeigen auf Karte");
		}
		Intent intent = new Intent(this,RouteMapActivity.class);
		intent.putExtra(RouTrackApplication.keyRouteID, id);
		startActivity(intent);
	}
	
	private void showChart(long id) {
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "ID " + id + " anzeigen als Chart");
		}
		Intent intent = new Intent(this, ChartActivity.class);
		intent.putExtra(RouTrackApplication.keyRouteID, id);
		startActivity(intent);
	}

	/**
	 * The dialog cannot be dismissed by back or by touching outside, so the user must answer; only
	 * yes deletes.
	 */
	private void showDeleteConfirmation(final long routeID)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.deleteConfirmation))
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                deleteRoute(routeID);
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showRenameDialog(final long routeID)
	{
		// The field is pre-filled with the bare route name (NameOnly) so the user can edit it
		// rather than retype it.
		final EditText txtNewName = new EditText(this);
		txtNewName.setText(
				rouTrack.getRouteName(routeID, 
							RouTrackApplication.RouteNameFormat.NameOnly));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.newName))
		       .setCancelable(false)
		       .setView(txtNewName)
		       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   String newName = txtNewName.getText().toString();
		        	   rouTrack.renameRoute(routeID, newName);
		        		// The old cursor is closed before displayItems runs a new query, so the
		        		// new name shows; this relies on db still being open since onResume.
		        		if (adapter != null) {
		        			stopManagingCursor(adapter.getCursor());
		        			adapter.getCursor().close();
		        			adapter = null;
		        		}
		            	displayItems();
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void deleteRoute(long routeID)
	{
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "ID "+routeID+" aus Datenbank l\u00f6schen");
		}

		// Uses its own writable connection, closed in finally, apart from the readable db field.
		// There is one delete per table that holds this route ID, and an exception skips the
		// remaining deletes without any report.
		SQLiteDatabase db = new RouTrackDB(this).getWritableDatabase();
		try {
			db.delete("RouteData", "RouteID=" + routeID, null);
			db.delete("Routes", "RouteID=" + routeID, null);
			db.delete("StatData", "RouteID=" + routeID, null);
			db.delete("RouteInfos", "RouteID=?", new String[]{String.valueOf(routeID)});
		} catch (Exception exc) {
		} finally {
			db.close();
		}

		// The root content view is redrawn before the list is queried again.
		View layout = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
		layout.invalidate();

		displayItems();
	}

	private void continueRouteRecording(long routeID)
	{
		Log.i(TAG, CL + "continue RouteRecording for Route " + routeID);
		// Hands the route ID to RouteRecordingService as an extra; no screen is opened.
		Intent intent = new Intent(this, RouteRecordingService.class);
		intent.putExtra(RouTrackApplication.keyRouteID, routeID);
		startService(intent);
	}
	
	private void displayItems()
	{
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "displayItems");
		}
		// The preference is kept as a string because it goes straight into the query as the SQL
		// LIMIT. With the default "5", only the five routes with the newest Date are listed.
		String limit = prefs.getString("maxRoutesDisplayed", "5");
		Cursor routes = db.query("Routes",
				RoutesTbl.ALL_COLUMNS, null, null, null, null, "Date DESC",
				limit);
		// Ties the cursor to the activity lifecycle; onPause and the rename handler stop managing
		// it before they close it.
		startManagingCursor(routes);
		adapter = new RouteAdapter(this, routes);
		setListAdapter(adapter);
	}

	/**
	 * Shows each route in the two-line system layout, with the raw Date replaced by a relative
	 * time.
	 */
	private class RouteAdapter extends SimpleCursorAdapter
	{
		public RouteAdapter(Context context, Cursor cur)
		{
			super(context, android.R.layout.simple_list_item_2, cur, COLS_DB, IDS_VIEW);
		}

		@Override
		public void bindView(View row, Context context, Cursor cur) {
			super.bindView(row, context, cur); // setzt die beiden Strings

			// Date is read as epoch milliseconds, the unit DateUtils expects, and shown relative
			// to now, so a route recorded three hours earlier reads "3 hours ago".
			long timestamp = cur.getLong(cur.getColumnIndex("Date"));

			CharSequence sClock = DateUtils.getRelativeTimeSpanString(timestamp);

			TextView lblDate = (TextView) row.findViewById(android.R.id.text2);
			lblDate.setText(sClock);
		}
	}
}
