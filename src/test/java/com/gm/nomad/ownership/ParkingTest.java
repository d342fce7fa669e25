/*
 * Robolectric tests for the parking reminder screen, reached through the find-my-car entry of the
 * main menu. Each test starts from a fake device set up in device(): GPS on with a fixed last
 * known position, external storage mounted, and a content provider under the media store
 * authority. Helpers drive the sub-screens (meter time picker, warning list, photo view) and feed
 * their results back to the reminder screen with receiveResult. The tests then check what was
 * stored in the reminder preferences and the alarm scheduled in the shadow AlarmManager. Every
 * screen opened is tracked in opened and stopped in leave(), which keeps its countdown timer from
 * outliving the test.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import za.co.galdalia.myisuzu.NotificationActivity;
import za.co.galdalia.myisuzu.R;

/** Parking reminder: saving one, finding the car, photos and the meter alarm. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	private Application app;
	/**
	 * Taken from the application in device(), so the shadow used to enable providers and simulate
	 * positions is the same one the screen reads.
	 */
	private LocationManager locationManager;
	/**
	 * The position reported as the device's; tests that move the owner replace it before opening
	 * the screen.
	 */
	private Location here;
	/**
	 * Every reminder screen that openParking builds, so leave() can pause and stop each one after
	 * the test.
	 */
	private final List<ActivityController<ParkingRemind>> opened = new ArrayList<ActivityController<ParkingRemind>>();

	/** The device's media store as the camera intent meets it: a scanned file keeps its file uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric finish creating the provider; the remaining
			// operations are not used by these tests and return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// GPS has to be enabled before the screen opens; the location-off test turns it and the
		// network provider off on purpose.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		here = new Location(LocationManager.GPS_PROVIDER);
		// -26.2041 becomes -26204100 in the map's E6 units, the latitude the pin tests check.
		here.setLatitude(-26.2041);
		here.setLongitude(28.0473);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/**
	 * Opens the find-my-car entry of the main menu; the device then reports its position. The
	 * screen is stopped after the test, as leaving it would, which ends its countdown timer.
	 */
	private ParkingRemind openParking() {
		OwnershipMain main = Robolectric.buildActivity(OwnershipMain.class).setup().get();
		Screens.tapText(main.getWindow().getDecorView(), main.getString(R.string.lbl_main_mnu_find_my_car));
		// The menu tap only records the intent, so the screen is built from that intent by hand
		// below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ParkingRemind.class.getName(), intent.getComponent().getClassName());
		ActivityController<ParkingRemind> screen = Robolectric.buildActivity(ParkingRemind.class, intent).setup();
		opened.add(screen);
		// The position is pushed after setup, once the screen has had the chance to listen for
		// updates, and the looper is idled so the update is delivered.
		shadowOf(locationManager).simulateLocation(here);
		ShadowLooper.idleMainLooper();
		return screen.get();
	}

	@After
	public void leave() {
		for (ActivityController<ParkingRemind> screen : opened) {
			// Stopping the screen ends its countdown timer; a timer left running could tick into a
			// later test.
			screen.pause().stop();
		}
	}

	/** Sets the meter time in the picker and returns with Done. */
	private void pickMeterTime(ParkingRemind parking, int hours, int minutes) {
		parking.findViewById(R.id.etParkRemindMeterTimeInput).performClick();
		ParkingRemindMeter meter = Screens.next(parking, ParkingRemindMeter.class);
		TimePicker picker = (TimePicker) meter.findViewById(R.id.TimePicker01);
		picker.setCurrentHour(hours);
		picker.setCurrentMinute(minutes);
		// The picker's values reach the reminder screen only through the result intent that
		// returnTo delivers.
		returnTo(parking, meter, R.id.tvParkingRemindDoneTime);
	}

	/** Picks the warning (an entry of parkRemindAlarmArray) from the list that opens, and returns. */
	private void pickWarning(ParkingRemind parking, int entry) {
		parking.findViewById(R.id.etParkRemindAlarmInput).performClick();
		ParkingRemindMeter meter = Screens.next(parking, ParkingRemindMeter.class);
		// The warning list is shown as an alert dialog, which needs the looper idled before it can
		// be clicked and again after the click.
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		ShadowLooper.idleMainLooper();
		returnTo(parking, meter, R.id.tvParkingRemindDoneTime);
	}

	private static void returnTo(Activity caller, Activity callee, int doneId) {
		// Done must finish the sub-screen; its result code and intent are then handed to the
		// caller as if the system had returned them.
		callee.findViewById(doneId).performClick();
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SharedPreferences saved() {
		return app.getSharedPreferences(app.getString(R.string.park_remind_pref_name), Application.MODE_PRIVATE);
	}

	private ShadowAlarmManager alarms() {
		// The shadow of the application's AlarmManager, used to read and fire the alarm the screen
		// schedules.
		return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	/** Saves a reminder through the screens: meter time, warning, note, Done. */
	private void saveReminder(int hours, int minutes, int warning) {
		ParkingRemind parking = openParking();
		pickMeterTime(parking, hours, minutes);
		pickWarning(parking, warning);
		((EditText) parking.findViewById(R.id.etParkRemindNoteInput)).setText("Level 2, bay 14");
		// Done stores the reminder and schedules the alarm; the tests that use this helper only
		// need the stored state afterwards.
		parking.findViewById(R.id.tvParkingRemindDone).performClick();
		assertTrue(parking.isFinishing());
	}

	/** Waits for the meter countdown's first tick (a Timer thread hands it to the main thread). */
	private static String countdown(ParkingRemind parking) throws InterruptedException {
		// Before the first tick the field still shows the typed meter time with a leading "-", as
		// in "-02:30:00". The loop waits at most 100 times 20 ms, about 2 s, for it to change.
		for (int i = 0; i < 100 && text(parking, R.id.etParkRemindMeterTimeInput).startsWith("-"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return text(parking, R.id.etParkRemindMeterTimeInput);
	}

	/** Confirms the clear alert that shows: the reminder and its alarm are gone and the screen closes. */
	private void confirmClear(ParkingRemind parking) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.park_remind_clear_alert_text), shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(parking.isFinishing());
		// save_time stands for the whole stored reminder: clearing removes it along with the
		// scheduled alarm.
		assertNull(saved().getString("save_time", null));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void savesAReminderAndSetsTheAlarmForExpiryMinusTheWarning() {
		ParkingRemind parking = openParking();
		MapView map = (MapView) parking.findViewById(R.id.myParkRemindMapView);
		// Before a reminder exists, the overlay holds a single pin at the device's position.
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(-26204100, marker.getItem(0).getPoint().getLatitudeE6());
		assertEquals(1, marker.size());

		pickMeterTime(parking, 2, 30);
		// Until saved, the picked meter time is shown negated: 2 h 30 min reads "-02:30:00".
		assertEquals("-02:30:00", text(parking, R.id.etParkRemindMeterTimeInput));
		pickWarning(parking, 3);
		assertEquals("15 mins before expiry", text(parking, R.id.etParkRemindAlarmInput));
		((EditText) parking.findViewById(R.id.etParkRemindNoteInput)).setText("Level 2, bay 14");
		long before = System.currentTimeMillis();
		parking.findViewById(R.id.tvParkingRemindDone).performClick();

		assertTrue(parking.isFinishing());
		assertEquals("Level 2, bay 14", saved().getString("note", null));
		assertEquals("-26.2041", saved().getString("car_latitude", null));
		long expiry = Long.parseLong(saved().getString("expire_time", null));
		// The expiry is the save moment plus the meter time: 150 min × 60 × 1000 = 9,000,000 ms. A
		// 5 s tolerance covers the gap between before and the click.
		assertEquals(before + (150 * 60 * 1000), expiry, 5000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm is set for the expiry minus the 15-minute warning, 900,000 ms earlier, and
		// uses the RTC_WAKEUP type.
		assertEquals(expiry - 15 * 60 * 1000, alarm.triggerAtTime, 5000);
		assertEquals(app.getString(R.string.park_remind_alarm_set), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doneWithoutAMeterTimeOrWithTooLongAWarningSavesNothing() {
		ParkingRemind parking = openParking();
		// With no meter time picked, Done only shows the invalid-time alert.
		parking.findViewById(R.id.tvParkingRemindDone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.park_remind_invalid_time_text), shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		pickMeterTime(parking, 0, 10);
		// A 10-minute meter with a 15-minute warning would put the alarm before the present
		// moment, so Done refuses with the expire-before-alarm alert.
		pickWarning(parking, 3);
		parking.findViewById(R.id.tvParkingRemindDone).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.park_remind_expire_before_alarm), shadowOf(dialog).getMessage());

		// Both refusals leave the screen open and store nothing, not even a partial reminder.
		assertFalse(parking.isFinishing());
		assertNull(saved().getString("save_time", null));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void withLocationServicesOffTheScreenSaysSoAndCloses() {
		saveReminder(1, 0, 3);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ParkingRemind parking = openParking();
		// The stored note comes back as the hint of the note field, not as its text.
		assertEquals("Level 2, bay 14", ((EditText) parking.findViewById(R.id.etParkRemindNoteInput)).getHint().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.park_remind_gps_prob_text), shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(parking.isFinishing());
	}

	@Test
	public void findMyCarCountsDownTheMeterAndClearDeletesTheReminder() throws Exception {
		// A 12 h 30 min meter with warning entry 1, which the screen later shows as the
		// five-minutes-before label.
		saveReminder(12, 30, 1);
		here = new Location(LocationManager.GPS_PROVIDER); // the owner comes back from elsewhere
		here.setLatitude(-26.1100);
		here.setLongitude(28.0560);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ParkingRemind parking = openParking();
		assertEquals(app.getString(R.string.find_my_car), text(parking, R.id.tvParkRemindHeader));
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) ((MapView) parking.findViewById(R.id.myParkRemindMapView)).getOverlays().get(0);
		// With a reminder saved, the first pin is the owner's new position, -26.11 in E6 units,
		// and the second is the parked car.
		assertEquals(-26110000, pins.getItem(0).getPoint().getLatitudeE6());
		assertEquals("Car parked here.", pins.getItem(1).getTitle());
		assertEquals(-26204100, pins.getItem(1).getPoint().getLatitudeE6());
		Screens.tapText(parking.getWindow().getDecorView(), app.getString(R.string.get_direction)); // walking back to the car
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		String directions = shadowOf(parking).getNextStartedActivity().getDataString();
		// The directions intent uses the owner's current position as the start (saddr) and the
		// car's stored position as the destination (daddr).
		assertTrue(directions, directions.contains("&saddr=-26.11,28.056&daddr=-26.2041,28.0473"));
		assertEquals(app.getString(R.string.five_mins_before), text(parking, R.id.etParkRemindAlarmInput));
		// The first tick after saving 12:30:00 has already counted into the last hour, so it reads
		// "12:29:" followed by seconds.
		assertTrue(countdown(parking), countdown(parking).startsWith("12:29:"));

		File photo = new File(Environment.getExternalStorageDirectory(), "park2.jpg");
		// A file standing in for the second photo, to prove that clearing the reminder also
		// deletes the photos stored with it.
		assertTrue(photo.createNewFile());
		parking.findViewById(R.id.tvParkingRemindDone).performClick();
		confirmClear(parking);
		assertFalse(photo.exists());
	}

	@Test
	public void atExpiryTheAlertClearsTheReminder() throws Exception {
		saveReminder(0, 20, 2);
		// Moves the stored expiry 1 s into the past, so the next open shows the expired state
		// straight away.
		saved().edit().putString("expire_time", Long.toString(System.currentTimeMillis() - 1000)).commit();
		ParkingRemind parking = openParking();
		// Once expired, the countdown stops at zero and the clear alert is shown without Done
		// being pressed.
		assertEquals("00:00:00", countdown(parking));
		confirmClear(parking);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs; decoding files needs java.io opened
	public void aPhotoIsTakenShownViewedAndDeleted() throws Exception {
		ParkingRemind parking = openParking();
		parking.findViewById(R.id.tvParkRemindPhoto1).performClick();
		Intent camera = shadowOf(parking).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera is asked to write the first photo to park1.jpg at the root of external
		// storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "park1.jpg"), photo);
		// Copies a real PNG into the output path, so decoding the file after the camera returns
		// yields a bitmap.
		Files.copy(Paths.get("src/main/res/drawable/hol_map_marker.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// No result data is passed; the screen finds the photo from the output path it chose
		// itself.
		shadowOf(parking).receiveResult(camera, Activity.RESULT_OK, null);

		ImageView slot = (ImageView) parking.findViewById(R.id.ivAddPhoto1);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertNotNull(((BitmapDrawable) slot.getDrawable()).getBitmap());
		assertEquals(View.GONE, parking.findViewById(R.id.tvParkRemindPhoto1).getVisibility());

		slot.performClick();
		ParkingRemindPhotoView view = Screens.next(parking, ParkingRemindPhotoView.class);
		ImageView shown = (ImageView) view.findViewById(R.id.ivMeterRemindPhotoView01);
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());

		// A long press deletes the file and swaps the thumbnail back for the add-photo label.
		slot.performLongClick();
		assertFalse(photo.exists());
		assertEquals(View.VISIBLE, parking.findViewById(R.id.tvParkRemindPhoto1).getVisibility());
		assertEquals(View.GONE, slot.getVisibility());
	}

	@Test
	public void withoutExternalStorageNoPhotoIsTaken() {
		ParkingRemind parking = openParking();
		// Storage is removed only after the screen is open, so the check happens when the photo is
		// requested, not at start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		parking.findViewById(R.id.tvParkRemindPhoto2).performClick();
		assertEquals(app.getString(R.string.sd_card_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(parking).getNextStartedActivity());
	}

	@Test
	public void theAlarmRingsAndStopReturnsToTheReminder() {
		((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// The shadow player can only prepare a source it knows; registering the default ringtone
		// with a 30,000 ms duration lets playback reach STARTED.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Captures each player as it is created, because the alarm code keeps its player to
		// itself.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		saveReminder(1, 0, 3);
		// Drops the activities started while saving, so the next one read is the one the fired
		// alarm starts.
		shadowOf(app).clearNextStartedActivities();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();

		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());

		NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.button_stop), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// Stop leaves the player in END, its released state, and also stops the vibration.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertFalse(shadowOf(vibrator).isVibrating());
		Intent back = shadowOf(notification).getNextStartedActivity();
		assertEquals(ParkingRemind.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the reminder screen already in the task instead of stacking a new
		// copy on top of the notification.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(notification.isFinishing());
	}
}
