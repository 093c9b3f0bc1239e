/*
 * Collects a route name and a recording period. It stores a new route through the application
 * object. If the returned id is not negative, it saves the period to the default shared
 * preferences and starts RouteRecordingService with that id. Both buttons end by opening
 * MainActivity with a ROUTE_STARTED flag and finishing this screen: OK reports whether the id was
 * non-negative, and Cancel always reports false. setContentView must run before initSpinner and
 * the findViewById calls that follow it.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

// -----------------------------------------------------------------------------------------------
//
//
//           Create A New Route - Activity
//
//
// -----------------------------------------------------------------------------------------------
public class CreateRouteActivity extends Activity
{
    private static String TAG = "RouTrack";
    private static final String CL = CreateRouteActivity.class.getSimpleName() + " ";
    /**
     * Assigned in onCreate; insertNewRoute2DB depends on it being set before OK can be pressed.
     */
    private static RouTrackApplication rouTrack;
    private EditText txtRouteName = null;
    private Spinner  spinPeriod   = null;
    private SharedPreferences prefs;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        if(RouTrackApplication.DEBUG) Log.d(TAG, CL +  "onCreate");
        rouTrack = (RouTrackApplication)getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.createroute);

        // initialize the Spinners
        initSpinner();

        // Initialize field for editable input
        txtRouteName = (EditText)findViewById(R.id.txtRouteName);

        // Register listeners for button press events
        Button btnOK     = (Button) findViewById(R.id.btnCreateRouteOK);
        Button btnCancel = (Button) findViewById(R.id.btnCreateRouteCancel);

        btnOK.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    btnOkClicked();
                }
            }
        );

        btnCancel.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    btnCancelClicked();
                }
            }
        );
    }


    private void initSpinner()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL +  "initSpinner");

        // The spinner entries come from R.array.periods, and btnOkClicked parses the selected
        // entry with Integer.parseInt, so every entry must be a plain integer string.
        spinPeriod = (Spinner) findViewById(R.id.spinPeriod);

        // periods
        ArrayAdapter<CharSequence> adapterTimes = ArrayAdapter.createFromResource(
                this, R.array.periods, android.R.layout.simple_spinner_dropdown_item);
        adapterTimes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinPeriod.setAdapter(adapterTimes);

    }



    private void btnOkClicked()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL +  "btnOkClicked");

        // The route row is written first, and its id decides below whether recording starts at
        // all.
        long        routeID = insertNewRoute2DB();

        // Start RouTrackService
        String      sPeriod = spinPeriod.getSelectedItem().toString();
        // Selecting the entry "10" gives period 10; a non-numeric entry would throw
        // NumberFormatException here.
        int         period  = Integer.parseInt(sPeriod);

        // A negative route id skips the service start, and the call below reports false to
        // MainActivity.
        if(routeID >= 0) startRouteRecording(routeID, period);


        // Back To Main..
        finishAndBack(routeID >= 0);
    }

    private void btnCancelClicked()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL +  "btnCancelClicked");

        finishAndBack(false);
    }

    /**
     * MainActivity.checkIntent reads this extra and fades in the info button only when it is true.
     */
    private void finishAndBack(boolean routeStarted)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ROUTE_STARTED", routeStarted);
        startActivity(intent);

        finish();
    }

    private long insertNewRoute2DB()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL +  "insertNewRoute2DB");

        // The name is taken from the text field as typed, possibly empty, and the creation time is
        // the current wall-clock time in milliseconds.
        return rouTrack.insertRoute(txtRouteName.getText().toString(), System.currentTimeMillis());
    }


    private void startRouteRecording(long routeID, int period)
    {
        Log.i(TAG, CL + "startRouteRecording for Route " + routeID);

        SharedPreferences.Editor preferenceEditor = prefs.edit();
        // The period is stored as text, e.g. 10 becomes "10". commit writes synchronously, so the
        // value is saved before startService runs.
        preferenceEditor.putString("recordingPeriod", period + "");
        preferenceEditor.commit();

        Intent intent = new Intent(this, RouteRecordingService.class);
        // The new route's id goes to the service under keyRouteID.
        intent.putExtra(RouTrackApplication.keyRouteID, routeID);
        startService(intent);
    }


}
