/*
 * On each broadcast, re-arms the reminder through ParkingRemind.setAlarm and then opens
 * NotificationActivity to offer the stop dialog.
 */
package za.co.galdalia.myisuzu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gm.nomad.ownership.ParkingRemind;

public class ParkingReminderBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ParkingRemind.setAlarm(context);
		// Show the stop dialog from outside an activity context
		Intent i = new Intent(context, NotificationActivity.class);
		// Without NEW_TASK, starting an activity from this receiver's context throws an exception.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);

	}
}
