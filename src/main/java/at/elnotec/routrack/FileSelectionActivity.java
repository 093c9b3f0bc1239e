/*
 * Lists the ".csv" files found in the RouTrack directory on external storage. It imports the file
 * the user taps through the application object, shows the returned message and moves on to
 * RouteListActivity. loadAdapter fills the adapter during onCreate before setListAdapter, and
 * onListItemClick reads names back from the same adapter by position. The OK and Cancel handlers
 * are public and take a View, which is the signature Android expects for onClick attributes
 * declared in layouts; both handlers return to MainActivity.
 */
package at.elnotec.routrack;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

// -----------------------------------------------------------------------------------------------
//
//
//           File Selection Activity during Import
//
//
// -----------------------------------------------------------------------------------------------

public class FileSelectionActivity extends ListActivity
{
    private static String TAG = "RouTrack";
    private static final String CL = FileSelectionActivity.class.getSimpleName() + " ";
    private static RouTrackApplication rouTrack;

    /**
     * Holds bare file names only, not paths, in the order the directory listing returned them.
     */
    private ArrayAdapter<String> adapter;


    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onCreate");

        setContentView(R.layout.fileselection);
        rouTrack = (RouTrackApplication)getApplication();

        loadAdapter();
        setListAdapter(adapter);
    }


    public void btnOKClicked(View v)
    {
        // Shows a notice and then leaves exactly as Cancel does.
        Toast.makeText(this, "Not implemented yet...", Toast.LENGTH_LONG).show();
        btnCancelClicked(v);
    }


    public void btnCancelClicked(View v)
    {
        // This screen is finished here, so it does not stay on the back stack under MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // --------------------------------------------------------------------------
    // Load Data from SD-Card
    // --------------------------------------------------------------------------
    private void loadAdapter()
    {
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "loadList");

        // Check if SD-Card is available for import
        String sdState = Environment.getExternalStorageState();
        // A missing card only produces a warning; listing still continues below, and a null result
        // from list() is handled there.
        if (!sdState.equals(Environment.MEDIA_MOUNTED) &&
            !sdState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            Toast.makeText(this, getResources().getString(R.string.noSDCardMounted), Toast.LENGTH_LONG).show();
        }

        // Get the directory for the RouTrack-CSV-files.
        File sdCardRoot  = Environment.getExternalStorageDirectory();
        File routeDir    = new File(sdCardRoot.getAbsoluteFile() + "/" + RouTrackApplication.DIR_ROUTRACK);
        // mkdirs creates the directory and any missing parents, so a first run lists an empty
        // directory.
        if(!routeDir.exists()) routeDir.mkdirs();

        // Load all files with extension ".csv"
        ArrayList<String> filenames = new ArrayList<String>();

        // list() returns null if the directory is not accessible
        String[] files = routeDir.list();
        if(files != null)
        {
            for(String filename : files)
            {
                // The suffix match is case-sensitive: "trip.csv" is kept, "TRIP.CSV" is not.
                if(filename.endsWith(".csv")) filenames.add(filename);
            }
        }

        // File.list() guarantees no particular order, so the entries appear unsorted.
        String[] names = filenames.toArray(new String[filenames.size()]);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
    }


    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Only the bare file name is passed to importRoute, not a full path.
        String filename = adapter.getItem(position);

        // Import selected file
        String msg = rouTrack.importRoute(filename);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

        // Return back to Route-List activity..
        super.onListItemClick(listView, view, position, id);
        Intent intent = new Intent(this, RouteListActivity.class);
        startActivity(intent);
        finish();
    }




}
