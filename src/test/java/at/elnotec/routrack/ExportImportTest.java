/*
 * Tests writing routes to the memory card as CSV and reading them back in. Each test first marks
 * external storage as mounted, then drives export through the route list's context menu and import
 * through the main menu and the file list, and checks the toasts, the files in the RouTrack folder
 * and the rows in Routes, RouteData and RouteInfos. The last test chains the two directions and
 * requires that a route survives export and import unchanged.
 */
package at.elnotec.routrack;

import static at.elnotec.routrack.RouteListTest.contextItem;
import static at.elnotec.routrack.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * Each data line is date;PosX;PosY;Alt;Speed, with coordinates in millionths of a degree and
     * altitude and speed in thousandths: 48200900 is read as 48.2009 and 6000 as 6. The third line
     * has no speed, and the lines between the RouteInfos markers hold a message where the speed
     * would be.
     */
    private static final String[] ROUTE = {
            "16.12.2026 10:00:00;16370000;48200000;200000;0",
            "16.12.2026 10:01:00;16370000;48200900;201500;6000",
            "16.12.2026 10:02:00;16370000;48201800;203000",
            "<RouteInfos>",
            "16.12.2026 10:00:30;16370000;48200400;200000;Brücke",
            "</RouteInfos>"};

    /**
     * Export and import work only with a mounted card, so each test starts with one;
     * exportWithoutCardSaysSo unmounts it again.
     */
    @Before
    public void insertCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The folder on the card that export writes into and the file list reads from.
     */
    private static File routeDir() {
        return new File(Environment.getExternalStorageDirectory(), "RouTrack");
    }

    @Test
    public void exportWritesDataThenInfosToTheCard() throws Exception {
        long routeID = importCsv("2026-12-16_09.30.00#Zur Hütte.csv", ROUTE);
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        list.onContextItemSelected(contextItem(R.id.menuListExport, routeID));

        // In the exported file name, the space of "Zur Hütte" is replaced by an underscore.
        File file = new File(routeDir(), "2026-12-16_09.30.00#Zur_Hütte.csv");
        // The count of 3 covers only the data lines, not the info lines.
        assertEquals("Export OK --> 3 Zeilen geschrieben nach " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The file must match ROUTE line for line, including the info markers and the third line
        // without a speed.
        assertEquals(List.of(ROUTE), Files.readAllLines(file.toPath()));
        // The string form holds the same lines, each ending in a newline.
        assertEquals(String.join("\n", ROUTE) + "\n", app().exportRoute2String(routeID));
    }

    @Test
    public void exportWithoutCardSaysSo() {
        long routeID = app().insertRoute("Runde", System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Without a card, exportRoute writes nothing and returns the noSDCardMounted text as its
        // message.
        assertEquals(app().getString(R.string.noSDCardMounted), app().exportRoute(routeID));
    }

    @Test
    public void importFromTheFileListAddsANamedAndDatedRoute() throws Exception {
        routeDir().mkdirs();
        try (FileWriter out = new FileWriter(new File(routeDir(), "2026-12-16_09.30.00#Zur_Hütte.csv"))) {
            out.write(String.join("\n", ROUTE));
        }
        // The .txt file is also in the folder, but the list below must show only the single .csv
        // file.
        new File(routeDir(), "notizen.txt").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuImport);
        FileSelectionActivity files = Robolectric.buildActivity(FileSelectionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView view = files.getListView();
        assertEquals(1, view.getAdapter().getCount());

        shadowOf(view).performItemClick(0);
        assertEquals("3 " + app().getString(R.string.rowsInserted), ShadowToast.getTextOfLatestToast());
        // The part of the file name before '#', with the underscore read as a space, gives the
        // route's Date through dateFormatFilename; the part after it, with the underscore turned
        // back into a space, gives Descr.
        long date = RouTrackApplication.dateFormatFilename.parse("2026-12-16 09.30.00").getTime();
        assertEquals(List.of("1|Zur Hütte|" + date), rows("SELECT RouteID, Descr, Date FROM Routes"));
        // The last point has a null Speed because its line has only four fields.
        assertEquals(List.of("16.37|48.2|200|0", "16.37|48.2009|201.5|6", "16.37|48.2018|203|null"), rows("SELECT PosX, PosY, Alt, Speed FROM RouteData ORDER BY Clock"));
        assertEquals(List.of("48.2004|Brücke"), rows("SELECT PosY, Msg FROM RouteInfos"));
        // After a successful import the route list opens and the file selection closes itself.
        assertEquals(RouteListActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
        assertTrue(files.isFinishing());

        // A fresh file selection checks that Cancel goes back to MainActivity.
        files = Robolectric.buildActivity(FileSelectionActivity.class).setup().get();
        files.findViewById(R.id.btnFileSelectionCancel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importFromTheListMenuOpensTheFileSelection() {
        long routeID = app().insertRoute("Runde", System.currentTimeMillis());
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        list.onContextItemSelected(contextItem(R.id.menuListImport, routeID));
        assertEquals(FileSelectionActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importSkipsShortAndUnreadableLines() throws Exception {
        importCsv("2026-12-16_09.30.00#Lücken.csv",
                "16.12.2026 10:00:00;16370000;48200000;200000",
                "16.12.2026 10:00:30;16370000",
                "gestern;16370000;48200000;200000",
                "16.12.2026 10:01:00;16370000;48200900;x",
                "16.12.2026 10:02:00;16370000;48201800;200000;3000",
                "<RouteInfos>",
                "16.12.2026 10:00:30;16370000;48200400",
                "16.12.2026 10:00:40;16370000;48200400;200000;Kreuzung");
        // Kept: the first line (four fields are enough) and the fifth. Dropped: the second (too
        // short), the third (its date cannot be parsed) and the fourth (altitude "x"). Of the
        // infos, only the five-field line is kept, and a missing closing marker does no harm.
        assertEquals(List.of("48.2", "48.2018"), rows("SELECT PosY FROM RouteData ORDER BY Clock"));
        assertEquals(List.of("Kreuzung"), rows("SELECT Msg FROM RouteInfos"));
    }

    @Test
    public void importOfAFileNamedWithoutDateTakesTheWholeName() throws Exception {
        // Without '#' the whole name minus ".csv" becomes the description, and the date is the
        // time of the import, so it is at least before.
        long before = System.currentTimeMillis();
        importCsv("Runde.csv", ROUTE);
        String[] route = rows("SELECT Descr, Date FROM Routes").get(0).split("\\|");
        assertEquals("Runde", route[0]);
        assertTrue(Long.parseLong(route[1]) >= before);
        assertEquals(3, rows("SELECT * FROM RouteData").size());
    }

    @Test
    public void exportedRouteImportsBackWithTheSamePoints() throws Exception {
        long routeID = importCsv("2026-12-16_09.30.00#Hin.csv", ROUTE);
        String exported = app().exportRoute(routeID);
        // The export message ends in " nach " followed by the path; 6 is the length of " nach ",
        // so the substring after it is the path of the written file.
        String name = new File(exported.substring(exported.indexOf(" nach ") + 6)).getName();
        long again = importCsv(name, Files.readAllLines(new File(routeDir(), name).toPath()).toArray(new String[0]));

        String points = "SELECT PosX, PosY, Alt, Clock, Speed FROM RouteData WHERE RouteID=? ORDER BY Clock";
        // The exported and re-imported route must have the same points and infos, in the same
        // order.
        assertEquals(rows(points, routeID), rows(points, again));
        String infos = "SELECT PosX, PosY, Alt, Clock, Msg FROM RouteInfos WHERE RouteID=?";
        assertEquals(rows(infos, routeID), rows(infos, again));
        // The exported file name carries the description, so the second route is also called
        // "Hin".
        assertEquals(List.of("Hin", "Hin"), rows("SELECT Descr FROM Routes"));
    }
}
