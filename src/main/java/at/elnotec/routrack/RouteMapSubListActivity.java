/*
 * Lists all stored routes, newest first, and returns the tapped route's id to the caller with
 * RESULT_OK under the keyRouteID extra. Each row shows the route's description and its date as
 * relative time.
 */
package at.elnotec.routrack;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import at.elnotec.routrack.db.RoutesTbl;

/**
 * Activity for selecting routes to display on map.
 * 
 */
public class RouteMapSubListActivity extends ListActivity {
	
	private static String TAG = "RouTrack";
	private static final String CL = RouteMapSubListActivity.class.getSimpleName() + " ";
	
	/**
	 * Columns are mapped by position to the two text views of the built-in two-line row layout.
	 */
	private static final String[] COLS_DB = { "Descr", "Date" };
	private static final int[] IDS_VIEW = { android.R.id.text1, android.R.id.text2 };

	@Override
	public void onCreate(Bundle icicle) {
		
		TAG = "RouTrack";
		super.onCreate(icicle);
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "onCreate");
        setContentView(R.layout.routemapsublist);
        displayItems();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Intent intent = new Intent();
		// id is the row id supplied by the cursor adapter for the tapped row.
		intent.putExtra(RouTrackApplication.keyRouteID, id);
		setResult(RESULT_OK, intent);
		finish();
		
		super.onListItemClick(l, v, position, id);
	}

	private void displayItems() {
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "displayItems");
		SQLiteDatabase db = new RouTrackDB(this).getReadableDatabase();
		Cursor routes = db.query("Routes", RoutesTbl.ALL_COLUMNS, null, null, null, null, "Date DESC", null);
		// Lets the activity manage the cursor's lifecycle, since the adapter keeps reading it
		// after this method returns.
		startManagingCursor(routes);
    	SimpleCursorAdapter adapter = new RouteAdapter(this, routes);
        setListAdapter(adapter);
        db.close();
	}

    
	private class RouteAdapter extends SimpleCursorAdapter {

		public RouteAdapter(Context context, Cursor cursor) {
			super(context, android.R.layout.simple_list_item_2, cursor, COLS_DB, IDS_VIEW);
		}
	    @Override
			public void bindView(View row, Context context, Cursor cursor) {
	    	super.bindView(row, context, cursor);
		    // Replaces the raw Date value the base bind wrote into text2 with relative text such
		    // as "2 hours ago", treating Date as epoch milliseconds.
		    long timestamp = cursor.getLong(cursor.getColumnIndex("Date"));
			CharSequence sClock = DateUtils.getRelativeTimeSpanString(timestamp);
			TextView lblDate = (TextView)row.findViewById(android.R.id.text2);
			lblDate.setText(sClock);
		}
	}
}
