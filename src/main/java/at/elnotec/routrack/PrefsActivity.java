/*
 * Opens the app's settings screen, whose entries come from the prefs XML resource; the inherited
 * PreferenceActivity reads and writes each value, so onCreate only has to call the base class, log
 * when debug output is on, and load that resource.
 */
package at.elnotec.routrack;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

// -----------------------------------------------------------------------------------------------
//
//
//           Preferences - Activity
//
//
// -----------------------------------------------------------------------------------------------
public class PrefsActivity extends PreferenceActivity
{
    private static String TAG = "RouTrack";
    /**
     * Prefix for every log message of this class: the simple class name plus a space, so
     * "onCreate" is logged as "PrefsActivity onCreate".
     */
    private static final String CL = PrefsActivity.class.getSimpleName() + " ";

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onCreate");

        // The values are stored in the default SharedPreferences, where the screens read them.
        addPreferencesFromResource(R.xml.prefs);
    }
}
