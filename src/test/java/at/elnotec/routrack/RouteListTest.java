/*
 * Tests the route list: how many routes it shows and in what order, the view a click opens and how
 * that choice is kept, and the context menu actions rename, continue recording and delete.
 * contextItem stands in for a long press on a row, and rowText reads a row's text through the
 * adapter; the export and import tests also use contextItem.
 */
package at.elnotec.routrack;

import static at.elnotec.routrack.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

    /** A context menu item of the list, as Android hands it on for the route's row. */
    static RoboMenuItem contextItem(int id, long routeID) {
        // The menu info carries routeID as the row's ID, with no target view and position 0;
        // onContextItemSelected takes the route from that ID.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, routeID);
            }
        };
    }

    static String rowText(ListView list, int position, int viewId) {
        // Without a view to reuse, getView builds a new row from the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listShowsNewestRoutesUpToTheSetting() {
        long now = System.currentTimeMillis();
        // Route i is dated 7 - i hours ago: Route 6 one hour ago, Route 1 six hours ago.
        for (int i = 1; i <= 6; i++) app().insertRoute("Route " + i, now - (7 - i) * DateUtils.HOUR_IN_MILLIS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnShowRoute).performClick();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView view = list.getListView();
        // The list shows at most five routes, newest first, so Route 1, the oldest, is left out.
        assertEquals(5, view.getAdapter().getCount());
        assertEquals("Route 6", rowText(view, 0, android.R.id.text1));
        assertEquals("Route 2", rowText(view, 4, android.R.id.text1));
        // The second line of a row shows the route's date as a relative time.
        assertEquals(DateUtils.getRelativeTimeSpanString(now - DateUtils.HOUR_IN_MILLIS).toString(),
                rowText(view, 0, android.R.id.text2));

        list.findViewById(R.id.btnBackFromRouteList).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void clickOpensTheChosenViewAndTheChoiceIsKept() {
        long routeID = app().insertRoute("Runde", System.currentTimeMillis());
        int[] radios = {R.id.radioMap, R.id.radioStat, R.id.radioChart};
        Class<?>[] screens = {RouteMapActivity.class, RouteStatActivity.class, ChartActivity.class};
        RouteListActivity first = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // With no saved choice, the statistics view is preselected.
        assertEquals(R.id.radioStat, ((RadioGroup) first.findViewById(R.id.grpMapStat)).getCheckedRadioButtonId());
        for (int i = 0; i < radios.length; i++) {
            ActivityController<RouteListActivity> c = Robolectric.buildActivity(RouteListActivity.class).setup();
            // Each pass uses a new list activity; from the second pass on it must start with the
            // button chosen in the pass before.
            if (i > 0) assertEquals(radios[i - 1], ((RadioGroup) c.get().findViewById(R.id.grpMapStat)).getCheckedRadioButtonId());
            ((RadioGroup) c.get().findViewById(R.id.grpMapStat)).check(radios[i]);
            shadowOf(c.get().getListView()).performItemClick(0);
            Intent shown = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), shown.getComponent().getClassName());
            // The started screen gets the clicked route's ID as RouteID.
            assertEquals(routeID, shown.getLongExtra("RouteID", 0));
            // The activity is taken down fully before the next pass, so the choice has to outlast
            // the instance.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void renameChangesTheNameInTheListAlsoAfterComingBack() {
        long routeID = app().insertRoute("Alt", System.currentTimeMillis());
        ActivityController<RouteListActivity> controller = Robolectric.buildActivity(RouteListActivity.class).setup();
        RouteListActivity list = controller.get();
        list.onContextItemSelected(contextItem(R.id.menuListRenameRoute, routeID));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is an EditText that starts with the current name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Alt", name.getText().toString());
        name.setText("Neu");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the list catch up with the renamed row before it is read.
        idle();

        assertEquals("Neu", rowText(list.getListView(), 0, android.R.id.text1));
        // After stopping and restarting, the list's managed cursors must be open again and show
        // the new name.
        controller.pause().stop().restart().start().resume();
        for (Cursor c : shadowOf(list).getManagedCursors()) assertFalse("a restart requeries it", c.isClosed());
        assertEquals("Neu", rowText(list.getListView(), 0, android.R.id.text1));
    }

    @Test
    public void continueRecordingStartsTheServiceForTheRoute() {
        long routeID = app().insertRoute("Runde", System.currentTimeMillis());
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // Continue recording starts the service with this route's ID.
        list.onContextItemSelected(contextItem(R.id.menuListContinueRec, routeID));
        Intent started = shadowOf(list).getNextStartedService();
        assertEquals(RouteRecordingService.class.getName(), started.getComponent().getClassName());
        assertEquals(routeID, started.getLongExtra("RouteID", 0));
    }

    @Test
    public void deleteAsksFirstAndRemovesRouteDataInfosAndStatistics() throws Exception {
        // Two points and one info, so deleting has rows to remove from every table.
        long routeID = importCsv("2026-12-16_10.00.00#Weg.csv",
                "16.12.2026 10:00:00;16370000;48200000;200000",
                "16.12.2026 10:01:00;16370000;48200900;200000",
                "<RouteInfos>", "16.12.2026 10:00:30;16370000;48200400;200000;Uhrturm", "</RouteInfos>");
        // Opening the statistics screen fills StatData, with four rows for this route.
        Robolectric.buildActivity(RouteStatActivity.class, new Intent().putExtra("RouteID", routeID)).setup();
        assertEquals(4, rows("SELECT * FROM StatData").size());
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();

        list.onContextItemSelected(contextItem(R.id.menuListDelete, routeID));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.deleteConfirmation), shadowOf(ask).getMessage().toString());
        // The negative button deletes nothing: the route and its info are still there.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, rows("SELECT * FROM Routes").size());
        assertEquals(1, rows("SELECT * FROM RouteInfos").size());

        list.onContextItemSelected(contextItem(R.id.menuListDelete, routeID));
        // The positive button deletes the route's rows in Routes, RouteData, StatData and
        // RouteInfos, and the list then shows no rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), rows("SELECT * FROM Routes"));
        assertEquals(List.of(), rows("SELECT * FROM RouteData"));
        assertEquals(List.of(), rows("SELECT * FROM StatData"));
        assertEquals(List.of(), rows("SELECT * FROM RouteInfos"));
        assertEquals(0, list.getListView().getAdapter().getCount());
    }
}
