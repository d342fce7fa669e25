/*
 * Shows a cancelable dialog with no title whose stop button clears the parking alarm through
 * ParkingRemind, brings the ParkingRemind screen forward and closes this activity. Canceling the
 * dialog only finishes the activity and leaves the alarm as it is.
 */
package za.co.galdalia.myisuzu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.gm.nomad.ownership.ParkingRemind;

public class NotificationActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before any content is added, so it comes right
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setCancelable(true)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		})
		.setPositiveButton(getString(R.string.button_stop),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ParkingRemind.clearAlarm();

						Intent parkingRemindIntent = new Intent(NotificationActivity.this, 
								ParkingRemind.class);
						// CLEAR_TOP closes activities above an existing ParkingRemind in this task
						// instead of stacking another copy of it.
						parkingRemindIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(parkingRemindIntent);
						// Cancel also fires the cancel listener above, which calls finish as well.
						dialog.cancel();
						finish();
					}
				}
		);
		AlertDialog alert = alt_bld.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}
}
