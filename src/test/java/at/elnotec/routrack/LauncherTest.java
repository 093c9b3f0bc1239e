/*
 * Tests that the app starts and that its resources are complete. The first test resolves the
 * launcher intent from the manifest, starts that activity, feeds it a GPS fix and checks the
 * labels that show the position; the second inflates every layout and every menu resource.
 */
package at.elnotec.routrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityShowsFirstGpsFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher entry in the manifest must point to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.208231);
        fix.setLongitude(16.373819);
        fix.setAltitude(123.6);
        // The simulated fix is delivered through the main looper, so idle() must run before the
        // labels are read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Aktuelle Position (online):", ((TextView) main.findViewById(R.id.lblLocation)).getText().toString());
        // Latitude 48.208231 is shown with four decimals as 48.2082; String.format uses the same
        // default locale as the screen, so the decimal separator matches.
        assertEquals(String.format("%.4f", 48.2082), ((TextView) main.findViewById(R.id.lblLatitude)).getText().toString());
        assertEquals(String.format("%.4f", 16.3738), ((TextView) main.findViewById(R.id.lblLongitude)).getText().toString());
        // The altitude of 123.6 m is rounded to whole metres and shown as " 124", with a leading
        // space.
        assertEquals(" 124", ((TextView) main.findViewById(R.id.lblAltitude)).getText().toString());
    }

    @Test
    public void everyLayoutAndMenuInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Every field of R.layout is a layout ID; inflating each without a parent must not give
        // null, and the field name is the failure message.
        for (Field f : R.layout.class.getFields()) {
            assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
        }
        for (Field f : R.menu.class.getFields()) {
            // A PopupMenu supplies an empty Menu to inflate into; each menu resource must give at
            // least one item.
            Menu menu = new PopupMenu(activity, null).getMenu();
            activity.getMenuInflater().inflate(f.getInt(null), menu);
            assertEquals(f.getName(), true, menu.size() > 0);
        }
    }
}
