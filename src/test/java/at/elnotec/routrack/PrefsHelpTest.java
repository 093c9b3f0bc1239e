/*
 * Tests the settings screen and the help screen. Settings are opened from the main menu and
 * changed through their Preference objects, after which the route list, the map and the static
 * DEBUG flag must follow the new values; the help test checks the HTML handed to the WebView.
 */
package at.elnotec.routrack;

import static at.elnotec.routrack.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelpTest {

    /**
     * DEBUG is static and lives on into later tests, so it is turned off after each one.
     */
    @After
    public void debugOff() {
        RouTrackApplication.DEBUG = false;
    }

    /**
     * Going through the main menu also checks that menuPrefs starts PrefsActivity.
     */
    private static PrefsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuPrefs);
        return Robolectric.buildActivity(PrefsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void settingsReachTheScreensThatReadThem() throws Exception {
        PrefsActivity settings = openSettings();
        ((EditTextPreference) settings.findPreference("maxRoutesDisplayed")).setText("2");
        ((ListPreference) settings.findPreference("lineStrokeWidth")).setValue("5");
        // Three routes plus the imported one make four; the dates differ by a millisecond each, so
        // their order is fixed.
        for (int i = 0; i < 3; i++) app().insertRoute("Route " + i, System.currentTimeMillis() - i);
        long routeID = importCsv("2026-12-16_10.00.00#Runde.csv",
                "16.12.2026 10:00:00;16370000;48200000;200000",
                "16.12.2026 10:01:00;16371000;48200900;200000");

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // With maxRoutesDisplayed set to "2", only two of the four routes are listed.
        assertEquals(2, list.getListView().getAdapter().getCount());
        RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class,
                new android.content.Intent().putExtra("RouteID", routeID)).setup().get();
        // The two points make one segment, and it must be drawn with the chosen stroke width of 5.
        assertEquals(java.util.List.of(5f), RouteMapTest.draw(map).lineWidths);
    }

    @Test
    public void debugSettingSwitchesDebugLogging() {
        CheckBoxPreference debug = (CheckBoxPreference) openSettings().findPreference("doDebug");
        debug.setChecked(true);
        // idle() runs before each check so that the change to the preference has reached DEBUG.
        idle();
        assertTrue(RouTrackApplication.DEBUG);
        debug.setChecked(false);
        idle();
        assertFalse(RouTrackApplication.DEBUG);
    }

    @Test
    public void helpShowsItsPageInTheWebView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuHelp);
        ShowHelpActivity help = Robolectric.buildActivity(ShowHelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) help.findViewById(R.id.webview);
        // The data last passed to loadDataWithBaseURL; it doubles as the failure message, so a
        // failing test prints the page.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("RouTrack zeichnet Routen mit GPS auf"));
        // An umlaut in the page shows that the text was read as UTF-8.
        assertTrue(html, html.contains("Höhenprofil"));
    }
}
