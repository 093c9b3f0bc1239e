/*
 * Tests the statistics screen and the chart screen of a route under Robolectric. The statistics
 * test checks the computed values, that they are stored in StatData and read back from there, and
 * that recalculation from the list replaces them. Most chart tests draw the activity's content
 * view into a fixed 480 x 320 DrawLog and check its texts, lines and paths. Between draws, menu
 * items, the curve dialog and touch drags change what is shown. Axis positions are checked through
 * the time and height labels the chart draws.
 */
package at.elnotec.routrack;

import static at.elnotec.routrack.RouteListTest.contextItem;
import static at.elnotec.routrack.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatChartTest {
    /** 100 m north each minute; the first two points have no speed, the third 12 km/h. */
    private static long importRoute() throws Exception {
        // The info point at 10:01:30 appears on the chart only once infos are switched on.
        return importCsv("2026-12-16_10.00.00#Runde.csv",
                "16.12.2026 10:00:00;16370000;48200000;200000",
                "16.12.2026 10:01:00;16370000;48200900;210000",
                "16.12.2026 10:02:00;16370000;48201800;250000;12000",
                "<RouteInfos>",
                "16.12.2026 10:01:30;16370000;48201000;220000;Gipfel",
                "</RouteInfos>");
    }

    private static RouteStatActivity stat(Intent intent) {
        return Robolectric.buildActivity(RouteStatActivity.class, intent).setup().get();
    }

    @Test
    public void statisticsAreComputedOnceStoredAndRecalculated() throws Exception {
        long routeID = importRoute();
        RouteStatActivity first = stat(new Intent().putExtra("RouteID", routeID));
        // Worked values: two 100 m steps make 0.200 km, and 0.2 km in 2 minutes averages 6.0 km/h.
        // The maximum of 12.0 comes from the third point's speed column, since the steps alone
        // give 6 km/h.
        assertEquals("0.200", text(first, R.id.lblDistance));
        assertEquals("6.0", text(first, R.id.lblAvgSpeed));
        assertEquals("12.0", text(first, R.id.lblMaxSpeed));
        assertEquals("00:02:00", text(first, R.id.lblTotalTime));
        assertEquals("Statistik für " + app().getRouteName(routeID), text(first, R.id.lblHeaderStat));
        assertEquals(4, rows("SELECT * FROM StatData WHERE RouteID=?", routeID).size());

        // With every RouteData row gone, the statistics can only come from the stored StatData, so
        // reopening the screen must still show 0.200.
        new RouTrackDB(app()).getWritableDatabase().delete("RouteData", null, null);
        assertEquals("0.200", text(stat(new Intent().putExtra("RouteID", routeID)), R.id.lblDistance));

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // Recalculating from the list's context menu starts the statistics screen again. With no
        // points left it computes zero, and StatData still holds four rows, so the old rows were
        // replaced rather than added to.
        list.onContextItemSelected(contextItem(R.id.menuListRecalcStat, routeID));
        RouteStatActivity recalc = stat(shadowOf(list).getNextStartedActivity());
        assertEquals("0.000", text(recalc, R.id.lblDistance));
        assertEquals("0.0", text(recalc, R.id.lblAvgSpeed));
        assertEquals(4, rows("SELECT * FROM StatData WHERE RouteID=?", routeID).size());

        // Back to list starts RouteListActivity and finishes the screen; back to main starts
        // MainActivity.
        recalc.findViewById(R.id.btnBack2List).performClick();
        assertEquals(RouteListActivity.class.getName(), shadowOf(recalc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recalc.isFinishing());
        first.findViewById(R.id.btnBack2Main).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Draws the first child of android.R.id.content, the activity's own view, at the fixed 480 x
     * 320 size. The pixel counts for the 430 x 290 plot in longRoute hold for that size.
     */
    private static DrawLog draw(Activity chart) {
        View view = chart.findViewById(android.R.id.content);
        view = ((android.view.ViewGroup) view).getChildAt(0);
        DrawLog log = new DrawLog(480, 320);
        view.draw(log);
        return log;
    }

    private static List<String> timeLabels(DrawLog log) {
        List<String> out = new ArrayList<String>();
        // Keeps only texts that are exactly HH:MM, the time axis labels; the header's 10:00:00 -
        // 10:02:00 fails the whole-string match.
        for (String t : log.texts) if (t.matches("\\d\\d:\\d\\d")) out.add(t);
        return out;
    }

    @Test
    public void chartDrawsTheVisibleCurvesWithTheirScales() throws Exception {
        long routeID = importRoute();
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("RouteID", routeID)).setup().get();
        DrawLog log = draw(chart);

        assertTrue(log.texts.contains(app().getRouteName(routeID)));
        // The header shows the route name and time range. By default the profile curve is shown
        // with its km label and height labels 250 and 0, while the speed curve (km/h) and the info
        // label are not.
        assertTrue(log.texts.contains("10:00:00 - 10:02:00"));
        assertTrue(log.texts.containsAll(List.of("Profil", "km", "250", "0")));
        assertFalse(log.texts.contains("km/h"));
        assertFalse(log.texts.contains("Gipfel"));
        assertEquals(2, log.paths);
        // The axis runs from 10:00 to 10:03 with four labels per minute. Because labels print
        // hours and minutes only, those within one minute repeat.
        assertEquals(List.of("10:00", "10:00", "10:00", "10:00", "10:01", "10:01", "10:01", "10:01", "10:02", "10:02",
                "10:02", "10:02", "10:03"), timeLabels(log));
    }

    @Test
    public void chartsWhiteTextsStandOnADarkBackground() throws Exception {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("RouteID", importRoute())).setup().get();
        TypedValue background = new TypedValue();
        assertTrue(chart.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true));
        // A luminance below 0.1 means the theme's background is near black, so white chart texts
        // stay readable.
        assertTrue(Color.luminance(background.data) < 0.1f);
    }

    @Test
    public void chartMenuTogglesGridInfosAndHourScale() throws Exception {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("RouteID", importRoute())).setup().get();
        int plainLines = draw(chart).lines.size();

        // Each toggle is checked both in its preference and in the next draw.
        shadowOf(chart).clickMenuItem(R.id.menuChartGrid);
        assertTrue(prefs().getBoolean("drawGrid", false));
        assertTrue(draw(chart).lines.size() > plainLines);

        shadowOf(chart).clickMenuItem(R.id.menuChartShowInfos);
        assertTrue(prefs().getBoolean("showInfosChart", false));
        assertTrue(draw(chart).texts.contains("Gipfel"));

        // Auto scale switches the time axis to 10-minute labels from 10:00 to 11:00, and widens
        // the height labels to a scale that shows 1000 and 100.
        shadowOf(chart).clickMenuItem(R.id.menuChartAutoScale);
        assertEquals(List.of("10:00", "10:10", "10:20", "10:30", "10:40", "10:50", "11:00"), timeLabels(draw(chart)));
        assertTrue(draw(chart).texts.containsAll(List.of("1000", "100")));
    }

    @Test
    public void chartCurvesAreChosenInTheDialog() throws Exception {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("RouteID", importRoute())).setup().get();
        shadowOf(chart).clickMenuItem(R.id.menuChartSelectCurves);
        // Pending main-looper tasks are run before the latest dialog is fetched.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After toggling items 1 and 0 and pressing OK, the chart shows km/h and km but no longer
        // Profil.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DrawLog log = draw(chart);
        assertTrue(log.texts.containsAll(List.of("km/h", "km")));
        assertFalse(log.texts.contains("Profil"));
    }

    @Test
    public void chartMenuLeadsToListAndMain() throws Exception {
        Intent intent = new Intent().putExtra("RouteID", importRoute());
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        shadowOf(chart).clickMenuItem(R.id.menuChartList);
        assertEquals(RouteListActivity.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
        // The list item finishes the chart, so a fresh chart is built from the same intent for the
        // home item.
        assertTrue(chart.isFinishing());
        chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        shadowOf(chart).clickMenuItem(R.id.menuChartHome);
        assertEquals(MainActivity.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragOnThePlotMovesTheTimeRange() throws Exception {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("RouteID", importRoute())).setup().get();
        draw(chart);
        // This is a 140 px drag to the right on the plot. The time range moves earlier, so the
        // first label falls before 10:00 and the last before 10:03, with 11 labels left.
        drag(chart, 200, 150, 340, 150);

        List<String> labels = timeLabels(draw(chart));
        assertEquals(11, labels.size());
        assertTrue(labels.toString(), labels.get(0).compareTo("10:00") < 0);
        assertTrue(labels.toString(), labels.get(10).compareTo("10:03") < 0);
    }

    private static void drag(ChartActivity chart, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Events go straight to the activity's onTouchEvent: down, a move 50 ms later and up after
        // 100 ms, all sharing the down time.
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** 10:00 to 11:40 and 200 to 300 m: the 430 x 290 px plot shows 10 min and 10 m per 43 and 29 px. */
    private static ChartActivity longRoute() throws Exception {
        long routeID = importCsv("2026-12-16_10.00.00#Lang.csv",
                "16.12.2026 10:00:00;16370000;48200000;200000;0",
                "16.12.2026 11:39:00;16370000;48200000;300000;0");
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("RouteID", routeID)).setup().get();
        draw(chart);
        return chart;
    }

    @Test
    public void draggingShiftsTheScalesWithoutStretchingThem() throws Exception {
        ChartActivity chart = longRoute();
        // Moving 43 px right and 29 px down is one step on each scale. The time range moves 10
        // minutes earlier, to 09:50 - 11:30, and the height range moves 10 m up, with both spans
        // unchanged.
        drag(chart, 200, 150, 243, 179);
        DrawLog log = draw(chart);
        assertEquals(List.of("09:50", "10:00", "10:10", "10:20", "10:30", "10:40", "10:50", "11:00", "11:10", "11:20", "11:30"), timeLabels(log));
        assertTrue(log.texts.toString(), log.texts.containsAll(List.of("220", "230", "310")));

        // A 43 px drag to the left returns the time range to 10:00 - 11:40. A 29 px upward drag at
        // x = 40, beside the plot, still moves the height range, back down by 10 m.
        drag(chart, 200, 290, 157, 290);
        drag(chart, 40, 150, 40, 121);
        log = draw(chart);
        assertEquals(List.of("10:00", "10:10", "10:20", "10:30", "10:40", "10:50", "11:00", "11:10", "11:20", "11:30", "11:40"), timeLabels(log));
        assertTrue(log.texts.toString(), log.texts.containsAll(List.of("210", "220", "300")));
    }

    @Test
    public void zoomingBesideTheAxisScalesFromTheRangeAtTouchDown() throws Exception {
        ChartActivity chart = longRoute();
        long t = SystemClock.uptimeMillis();
        // Two 35 px moves are made beside the axis at x = 10, with no UP event. Afterwards the
        // height labels reach from 170 or below to 350 or above, wider than the 200 to 300 m the
        // route started with.
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 85, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 120, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 155, 0));
        DrawLog log = draw(chart);
        assertTrue(log.texts.toString(), log.texts.containsAll(List.of("170", "190", "350")));
    }

    @Test
    public void chartWithoutRouteSaysSoAndDrawsNothing() {
        // With no RouteID extra, the chart shows a toast and draws no text at all.
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent()).setup().get();
        assertEquals("RouteID not available!", ShadowToast.getTextOfLatestToast());
        assertTrue(draw(chart).texts.isEmpty());
    }
}
