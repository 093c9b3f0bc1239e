/*
 * Confirmation screen opened from the recording notification: Yes stops the recording service, No
 * leaves it running, and both go back to the main screen.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class StopRecordingActivity extends Activity {
	private static String TAG = "RouTrack";
	private static final String CL = StopRecordingActivity.class.getSimpleName()+" ";

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onCreate");

		setContentView(R.layout.stoprecording);
	}

	public void bntYesClicked(View source) {
		// Stopping the service triggers its onDestroy, which ends the recorder thread and the GPS
		// updates.
		stopService(new Intent(this, RouteRecordingService.class));
		finishAndBack();
	}

	private void finishAndBack() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	public void bntNoClicked(View source) {
		finishAndBack();
	}
}
