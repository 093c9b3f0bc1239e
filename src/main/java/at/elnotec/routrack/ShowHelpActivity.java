/*
 * Shows the help page. onCreate sets the layout, reads the raw help resource as UTF-8 text and
 * loads it as HTML into the layout's WebView, with no base URL and no history URL.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.util.Scanner;

// -----------------------------------------------------------------------------------------------
//
//
//           Help - Activity
//
//
// -----------------------------------------------------------------------------------------------
public class ShowHelpActivity extends Activity
{
    private static String TAG = "RouTrack";
    private static final String CL = ShowHelpActivity.class.getSimpleName() + " ";

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        if(RouTrackApplication.DEBUG) Log.d(TAG, CL + "onCreate");

        // The layout must be set first, because findViewById below looks the WebView up in it.
        setContentView(R.layout.showhelp);

        // The help page is the HTML of res/raw/help, read whole.
        Scanner in = new Scanner(getResources().openRawResource(R.raw.help), "UTF-8").useDelimiter("\\A");
        // With the "\A" delimiter the whole stream is one token; an empty resource has no token,
        // so the page becomes "" instead of next() throwing.
        String html = in.hasNext() ? in.next() : "";
        in.close();

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
