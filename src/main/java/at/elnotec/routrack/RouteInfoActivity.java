/*
 * Lets the user type a note for a position and stores it through the application object. onCreate
 * reads the coordinates passed as intent extras. The OK handler hands the text and coordinates to
 * insertRouteInfo, and both buttons then return to MainActivity and close this screen.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class RouteInfoActivity extends Activity
{
	private EditText txtRouteInfo;
	
	/**
	 * Double.MAX_VALUE remains only when the intent carries no extras at all; when extras exist, a
	 * missing key yields 0.0 instead.
	 */
	private double latitude = Double.MAX_VALUE;
	private double longitude = Double.MAX_VALUE;
	private double altitude = Double.MAX_VALUE;

	private static String TAG = "RouTrack";
	private static final String CL = RouteInfoActivity.class.getSimpleName() + " ";

	private static RouTrackApplication rouTrack;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		if (RouTrackApplication.DEBUG)
		{
			Log.d(TAG, CL + "onCreate");
		}
		
		setContentView(R.layout.routeinfo);
		
		rouTrack = (RouTrackApplication) getApplication();
		
		txtRouteInfo = (EditText) findViewById(R.id.txtRouteInfo);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			longitude = extras.getDouble(RouTrackApplication.keyLongitude, 0.0);
			latitude = extras.getDouble(RouTrackApplication.keyLatitude, 0.0);
			altitude = extras.getDouble(RouTrackApplication.keyAltitude, 0.0);
		}
	}

	public void btnRouteInfoCancelClicked(View view)
	{
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * After saving, OK reuses the cancel handler, so both buttons navigate the same way.
	 */
	public void btnRouteInfoOKClicked(View view)
	{
		String msg = txtRouteInfo.getText().toString();
		rouTrack.insertRouteInfo(msg, longitude, latitude, altitude);
		btnRouteInfoCancelClicked(view);
	}
}
