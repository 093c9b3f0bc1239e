/*
 * Main dashboard that shows the current GPS position and the live speed, distance and duration
 * broadcast under RouTrackApplication's filters, and opens the other screens. Between onResume and
 * onPause it receives GPS updates and both broadcasts; onPause removes all three, so the labels
 * only change while the screen is in the foreground. The static RouTrackApplication.isRecording
 * flag decides the recording menu item's title and icon and whether the info button is faded in; a
 * true ROUTE_STARTED extra from CreateRouteActivity also fades the button in. displayLocation
 * fills the coordinate fields, which btnAddInfo2RouteClicked hands to RouteInfoActivity.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

// -----------------------------------------------------------------------------------------------
//
//
//           Main-Activity
//
//
// -----------------------------------------------------------------------------------------------
public class MainActivity extends Activity implements LocationListener
{
    private static String TAG = "RouTrack";
    private static final String CL = MainActivity.class.getSimpleName() + " ";

    // Services
    private static LocationManager locMan = null;

    // Data
    private double  latitude   = 0.0;
    private double  longitude  = 0.0;
    private double  altitude   = 0.0;

    // Status
    private static String[] locationStatus;

    // Views
    private TextView lblLocation;
    private TextView lblLongitude;
    private TextView lblLatitude;
    private TextView lblAltitude;
    private TextView lblSpeed;
    private TextView lblDuration;
    private TextView lblDistance;
    private Button   btnAddInfo2Route;

    // Receiver-Instances
    private StatReceiver           receiverStat = new StatReceiver();
    private StopReceiver           receiverStop = new StopReceiver();

    // IntentFilters for Receivers
    private final IntentFilter     filterStat   = new IntentFilter(RouTrackApplication.filterStat);
    private final IntentFilter     filterStop   = new IntentFilter(RouTrackApplication.filterStop);

    /** Called, when the activity is first started. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Resets the static tag on each creation.
        TAG = "RouTrack";

        super.onCreate(savedInstanceState);          // Call the parent method  (obligatory)

        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "\n\n\n-----------------------------------------\nonCreate");
        long tNow = System.currentTimeMillis();
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "currentTimeMillis = " + tNow);


        setContentView(R.layout.main);                 // Setup the screen layout, displays the main screen

        assignViewVariables();
        registerListeners();


        // Get the Location Manager. A reference to a globally accessible singleton
        locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Syncs the info button with the recording flag. checkIntent may then start a fade-in,
        // which replaces this animation on the same view.
        fadeInfoButton(RouTrackApplication.isRecording);
        checkIntent();
    }


    private void checkIntent()
    {
        // Debugging
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "checkIntent");

        // Handle Intent (if one was passed)
        Intent intent = getIntent();
        if(intent != null)
        {
         Bundle bundle = intent.getExtras();
         // Intents without the extra, such as a launcher start or a cancelled CreateRouteActivity,
         // leave the button as set from isRecording.
         if(bundle != null && bundle.containsKey("ROUTE_STARTED"))
         {
            boolean routeStarted = bundle.getBoolean("ROUTE_STARTED");
            if(routeStarted) fadeInfoButton(true);
         }
      }
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onStart");
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onStop");
    }

    @Override
    protected void onDestroy()
    {
       super.onDestroy();
       if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onDestroy");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onResume");

        // GPS provider, minimum time 5000 ms, minimum distance 0 m, so an update can come about
        // every 5 seconds even when standing still.
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,5000,0,this);
        registerReceiver(receiverStat, filterStat);
        registerReceiver(receiverStop, filterStop);

        // Re-syncs the button, since recording may have started or stopped while this screen was
        // not in the foreground.
        fadeInfoButton(RouTrackApplication.isRecording);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onPause");

        // Must mirror onResume exactly: unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        locMan.removeUpdates(this);
        unregisterReceiver(receiverStat);
        unregisterReceiver(receiverStop);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onCreateOptionsMenu");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menumain, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // With no menu there is no item to update, so the method returns at once.
        if(menu == null) return true;

        // Set menu item for starting/stopping recording, depending on actual state
        MenuItem recMenu = menu.findItem(R.id.menuRecording);

        // While recording, the item offers Stop with a pause icon; otherwise it offers Start with
        // a play icon.
        if(RouTrackApplication.isRecording)
        {
            recMenu.setTitle(R.string.menuMainStopRecording);
            recMenu.setIcon(android.R.drawable.ic_media_pause);
        }
        else
        {
            recMenu.setTitle(R.string.menuMainStartRecording);
            recMenu.setIcon(android.R.drawable.ic_media_play);
        }

        return super.onMenuOpened(featureId, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.menuPrefs     :
                startActivity(new Intent(this, PrefsActivity.class));
                break;

            case R.id.menuHelp      :
                startActivity(new Intent(this, ShowHelpActivity.class));
                break;

            case R.id.menuQuit      :
                // Closes only this activity; it does not stop RouteRecordingService.
                finish();
                break;

            case R.id.menuImport    :
                startActivity(new Intent(this, FileSelectionActivity.class));
                break;

            case R.id.menuRecording :
                if(RouTrackApplication.isRecording)
                {
                    // Stops recording through the service; otherwise the item leads to
                    // CreateRouteActivity to create a route first.
                    stopService(new Intent(this, RouteRecordingService.class));
                }
                else
                {
                    createNewRoute();
                }
                break;

            default :
                // Unhandled ids go to the superclass; every handled case falls through to return
                // true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    private void assignViewVariables()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "assignViewVariables");

        lblLocation      = (TextView) findViewById(R.id.lblLocation);
        lblLongitude     = (TextView) findViewById(R.id.lblLongitude);
        lblLatitude      = (TextView) findViewById(R.id.lblLatitude);
        lblAltitude      = (TextView) findViewById(R.id.lblAltitude);
        lblSpeed         = (TextView) findViewById(R.id.lblSpeed);
        lblDuration      = (TextView) findViewById(R.id.lblDuration);
        lblDistance      = (TextView) findViewById(R.id.lblDistance);
        btnAddInfo2Route = (Button)   findViewById(R.id.btnAddInfo2Route);

        // Loaded here so that onStatusChanged can index it later.
        locationStatus          = getResources().getStringArray(R.array.gpsStatus);
    }



    private void registerListeners()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "registerListeners");

        // ShowRoute-Button
        Button btn = (Button)findViewById(R.id.btnShowRoute);
        btn.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    displayRoutes();
                }
            }
        );

        // NewRoute-Button
        Button btnNew = (Button) findViewById(R.id.btnNewRoute);
        btnNew.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                   createNewRoute();
                }
            }
        );

        // ShowLocationOnMap-Button
        Button btnMap = (Button) findViewById(R.id.btnShowLocationOnMap);
        btnMap.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                   showOnMap();
                }
            }
        );
    }


    private void displayLocation(Location loc)
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "displayLocation");

        try
        {
            // Reset first, so a null location shows zeros and the "offline" mode instead of stale
            // values.
            latitude  = 0.0;
            longitude = 0.0;
            altitude  = 0.0;
            String mode = "offline";

            if(loc != null)
            {
                mode      = "online";
                latitude  = loc.getLatitude();
                longitude = loc.getLongitude();
                altitude  = loc.getAltitude();
            }

            // Actualize the screen
            lblLocation.setText("Aktuelle Position (" + mode + "):");
            // The output looks like 48.208231 -> "48.2082" and altitude 123.6 -> " 124".
            // String.format uses the default locale's decimal separator. showOnMap reads these
            // labels back and turns a decimal comma into a point.
            lblLongitude.setText(String.format("%.4f", longitude));
            lblLatitude.setText( String.format("%.4f", latitude));
            lblAltitude.setText( String.format("%4.0f", altitude));
        }
        catch (Exception exc)
        {
            // Any exception while updating is logged and swallowed, so one bad update cannot end
            // the activity.
            Log.e(TAG, CL + "************************** Exception: " + exc.getMessage());
        }
    }


    private void displayRoutes()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "displayRoutes clicked");

        // Start the activity that shows the list of Routes
        startActivity(new Intent(this, RouteListActivity.class));
    }


    private void createNewRoute()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "createNewRoute clicked");

        startActivity(new Intent(this, CreateRouteActivity.class));
    }


    private void showOnMap()
    {
        // Builds, for example, "geo:48.2082,16.3738?z=19" from the label texts; a decimal comma
        // from the locale format becomes a point so the URI parses.
        String s = "geo:" + lblLatitude.getText().toString().trim().replace(',', '.') +
                ","     + lblLongitude.getText().toString().trim().replace(',', '.') + "?z=19";

        Uri uri = Uri.parse(s);

        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "showOnMap clicked - Intent = " + s);

        // Show on map by sending a geo-intent to a map application
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }


    public void btnAddInfo2RouteClicked(View v)
    {
        // Sends the last displayed coordinates as doubles, which are 0.0 until a fix has arrived.
        Intent intent = new Intent(this, RouteInfoActivity.class);
        intent.putExtra(RouTrackApplication.keyLongitude, longitude);
        intent.putExtra(RouTrackApplication.keyLatitude, latitude);
        intent.putExtra(RouTrackApplication.keyAltitude, altitude);

        startActivity(intent);
    }

       // -----------------------------------------------------------------------------------------------
       //
       //
       //           Implement the Methods of LocationListener
       //
       //
       // -----------------------------------------------------------------------------------------------
       @Override
       public void onLocationChanged(Location loc)
       {
           // A new location has been transmitted by the GPS-Receiver
           if(loc != null) displayLocation(loc);
       }


       @Override
       public void onProviderDisabled(String provider)
       {
           if(RouTrackApplication.DEBUG) Log.v(TAG, CL + "Provider Disabled " + provider);
       }


       @Override
       public void onProviderEnabled(String provider)
       {
           if(RouTrackApplication.DEBUG) Log.v(TAG, CL + "Provider Enabled " + provider);
       }


       @Override
       public void onStatusChanged(String provider, int status, Bundle extras)
       {
           // The status code is used as an array index, e.g. status 2 reads locationStatus[2].
           if(RouTrackApplication.DEBUG) Log.v(TAG, CL + "Provider Status Changed: " + provider + " --> " + locationStatus[status]);
       }


       // -----------------------------------------------------------------------------------------------
       //
       //
       //           Fade the AddInfo2Route-Button in or out
       //
       //
       // -----------------------------------------------------------------------------------------------
       private void fadeInfoButton(boolean fadeIn)
       {
          // A fade-in animates alpha from 0 to 1, and a fade-out from 1 to 0, over 5000 ms.
          float from = (fadeIn ? 0.0f : 1.0f);
          float to   = (fadeIn ? 1.0f : 0.0f);

          Animation animAlpha = new AlphaAnimation(from, to);
          animAlpha.setDuration(5000);
          animAlpha.setAnimationListener(new Animation.AnimationListener()
          {
              @Override public void onAnimationStart(Animation anim) {;}
              @Override public void onAnimationRepeat(Animation anim){;}
              @Override
              public void  onAnimationEnd(Animation anim)
              {
                if(RouTrackApplication.DEBUG) Log.v(TAG, CL + "onReceive fadeInfoButtonEnd to=" + to);
                // AlphaAnimation does not keep its final alpha by default, so the visibility set
                // here is what keeps the button shown or hidden afterwards.
                btnAddInfo2Route.setVisibility(to == 1.0f ? View.VISIBLE : View.INVISIBLE);
              }
          });

          btnAddInfo2Route.startAnimation(animAlpha);
       }



    // -----------------------------------------------------------------------------------------------
    //
    //
    //           BroadcastReceiver for StatUpdate from RouteRecordingService
    //
    //
    // -----------------------------------------------------------------------------------------------
    private class StatReceiver extends BroadcastReceiver
    {
       @Override
       public void onReceive(Context context, Intent intent)
       {
          // Each missing extra defaults to 0, so a partial broadcast shows zeros rather than
          // failing.
          double  speed = intent.getDoubleExtra(RouTrackApplication.keySpeed, 0.0);
          double  dist  = intent.getDoubleExtra(RouTrackApplication.keyDistance, 0.0);
          long    dur   = intent.getLongExtra(RouTrackApplication.keyDuration, 0);

          if(RouTrackApplication.DEBUG) Log.v(TAG, CL + "onReceive Speed/Distance/Duration = " + speed + " / " + dist + " / " + dur);

          // Update Values on the Dashboard form
          lblSpeed.setText("Geschw.: " + String.format("%.2f km/h", speed));
          lblDistance.setText("Distanz: "  + String.format("%.2f km", dist));

          // The duration is multiplied by 1000 before formatting, e.g. 90 becomes 90000 ms.
          String sClock = RouTrackApplication.millis2TimeString(1000l * dur, false);
          lblDuration.setText("Dauer:   "  + sClock);
       }
    }

   // -----------------------------------------------------------------------------------------------
   //
   //
   //           BroadcastReceiver for StopRecording from RouteRecordingService
   //
   //
   // -----------------------------------------------------------------------------------------------
       private class StopReceiver extends BroadcastReceiver
       {
          @Override
          public void onReceive(Context context, Intent intent)
          {
             Log.v(TAG, CL + "Received " + RouTrackApplication.filterStop);

             // Update Values on the Dashboard form
             String empty = getResources().getString(R.string.empty);
             lblSpeed.setText(empty);
             lblDuration.setText(empty);
             lblDistance.setText(empty);

             fadeInfoButton(false);
          }
       }



}
