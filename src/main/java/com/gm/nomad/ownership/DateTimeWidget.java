/*
 * Shows a date and time picker whose chosen value is handed back to the calling activity as a
 * formatted string. onCreate reads the date passed in under "prefDate" or "altDate" and seeds the
 * date picker from it. The OK handler reads both pickers, rebuilds a Date and rejects Sundays,
 * today and past days with an alert. Otherwise it returns the date under the same key it came in
 * on and finishes. The menu key jumps back to OwnershipMain.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeWidget extends Activity implements View.OnKeyListener {

	private static	final	String TAG = DateTimeWidget.class.getSimpleName();

	private DatePicker datePicker01 = null;
	private TimePicker timePicker01 = null;
	private Bundle extraBundle = null;
	/**
	 * One pattern both parses the incoming string and formats the returned one, so a value
	 * returned here can be passed back in later and parsed again.
	 */
	private Format formatter = new SimpleDateFormat("EEEE, MMM dd, yyyy\nhh:mm a");
	/**
	 * Holds the extras key the date arrived under; the result is written back under this same key.
	 */
	private String sWhichDate = ""; 
	private String sPassedDate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.datetimewidget);

		extraBundle = getIntent().getExtras();
		sWhichDate = "";
		sPassedDate = "";
		// "prefDate" wins whenever it is present; "altDate" is read only when it is absent.
		if(extraBundle.getString("prefDate") == null) {
			sWhichDate = "altDate";
			sPassedDate = extraBundle.getString("altDate");
		} else {
			sWhichDate = "prefDate";
			sPassedDate = extraBundle.getString("prefDate");
		}

		try {
			// If neither key was supplied, sPassedDate is null, length() throws, the catch below
			// swallows it and the picker keeps its layout default.
			if(sPassedDate.length() > 0) {
				Date passedDate = ((DateFormat) formatter).parse(sPassedDate);
				datePicker01 = (DatePicker) findViewById(R.id.DatePicker01);
				// Date.getYear() counts from 1900, hence the +1900; getMonth() is zero-based,
				// which matches what DatePicker.init expects.
				datePicker01.init(passedDate.getYear()+1900, passedDate.getMonth(), passedDate.getDate(), null);

			} else {
				Date date = java.util.Calendar.getInstance().getTime();
				datePicker01 = (DatePicker) findViewById(R.id.DatePicker01);

				// With no date passed in, the picker starts one day past the current day of month.
				datePicker01.init(date.getYear()+1900, date.getMonth(), date.getDate()+1, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button btnDateTimeOk = (Button) findViewById(R.id.btnDateTimeOk);
		btnDateTimeOk.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View v) {
				datePicker01 = (DatePicker) findViewById(R.id.DatePicker01);
				int iDay = datePicker01.getDayOfMonth();
				int iMonth = datePicker01.getMonth();
				int iYear = datePicker01.getYear();
				timePicker01 = (TimePicker) findViewById(R.id.TimePicker01);
				int iHour = timePicker01.getCurrentHour();
				int iMinute = timePicker01.getCurrentMinute();

				try {
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy k:m");
					// DatePicker months are zero-based but the "MM" pattern is one-based: day 5,
					// month index 2, 14:07 becomes "5/3/yyyy 14:7".
					iMonth++;
					String sToParse = iDay+"/"+iMonth+"/"+iYear+" "+iHour+":"+iMinute;
					Date date = format.parse(sToParse);

					String sReturnDate = formatter.format(date);

					boolean bDateInvalid = false;
					String sAlertTitle = "";
					String sAlertMsg = "";
					Date todaysDate = java.util.Calendar.getInstance().getTime();
					Calendar todays = Calendar.getInstance();
					// The clone gives both calendars the same time-of-day fields, so only the
					// year, month and day set below decide the comparison.
					Calendar inputDate = (Calendar) todays.clone();
					todays.set(todaysDate.getYear(), todaysDate.getMonth(), todaysDate.getDate());
					inputDate.set(date.getYear(), date.getMonth(), date.getDate());
					// getDay() returns 0 for Sunday, which is rejected before any date comparison.
					if(date.getDay() == 0) {
						bDateInvalid = true;
						sAlertTitle = getString(R.string.invalid_svc_dow_title);
						sAlertMsg = getString(R.string.invalid_svc_dow_msg);
					} else if(todays.equals(inputDate)) {
						bDateInvalid = true;
						sAlertTitle = getString(R.string.invalid_svc_date_title);
						sAlertMsg = getString(R.string.invalid_svc_date_future_msg);	
					} else if(todays.after(inputDate)) {
						bDateInvalid = true;
						sAlertTitle = getString(R.string.invalid_svc_date_title);
						sAlertMsg = getString(R.string.invalid_svc_date_passed_msg);
					}

					// The OK button of the alert does nothing, so the activity stays open for
					// another choice.
					if(bDateInvalid) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DateTimeWidget.this);
						DialogInterface.OnClickListener listenerOkButton = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						};
						builder.setPositiveButton(getString(R.string.button_ok), listenerOkButton);
						builder.setTitle(sAlertTitle);
						builder.setMessage(sAlertMsg);
						AlertDialog dateDialog = builder.create();
						dateDialog.show();
					} else {
						// Carries the formatted date back to the caller with RESULT_OK; Cancel
						// finishes without setting a result.
						Intent returnIntent = new Intent();
						returnIntent.putExtra(sWhichDate, sReturnDate);
						setResult(RESULT_OK, returnIntent);
						finish();
					}

				} catch (Exception e) {				
					// A parse failure is only logged, so pressing OK then neither shows an alert
					// nor closes the screen.
					Log.i(TAG, e.toString(), e);
				}				
			}
		});

		Button btnDateTimeCancel = (Button) findViewById(R.id.btnDateTimeCancel);
		btnDateTimeCancel.setOnClickListener(new Button.OnClickListener(){			
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Menu returns to OwnershipMain, clearing the activities above it, and reports the key as
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, com.gm.nomad.ownership.OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);
			startActivity(intent);

			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reports every key as unhandled so normal processing continues.
		return false;
	}

}
