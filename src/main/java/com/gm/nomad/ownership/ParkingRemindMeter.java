/*
 * Lets the user edit a parking meter time and a reminder choice, then returns both as strings to
 * the activity that started it. onCreate reads the "time", "remind" and "whatclicked" extras,
 * seeds a 24-hour TimePicker from the "-HH:MM:SS" meter time and a Spinner from the reminder text,
 * and decides which control to show first. Picker changes rewrite the meter text field as
 * "-HH:MM:00", and spinner selections rewrite the reminder field. The Done button reads those two
 * fields back and finishes with result code 2. The header logo and the Menu key both open
 * OwnershipMain with a "reverseIntent" extra.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gm.nomad.ownership.constants.Constants;

public class ParkingRemindMeter extends Activity implements View.OnKeyListener {

   private TextView tvMeterTime = null;

   private TimePicker tp = null;

   private TextView tvPicksDone = null;

   private Bundle extraBundle = null;

   /**
    * Makes the first onItemSelected call restore argRemind instead of reading the spinner's
    * current selection. It is cleared on that first call, so later calls copy the real user
    * choice.
    */
   private boolean bFirstTimeCall = true;

   /**
    * Reminder text passed in by the caller. It is matched against the spinner items with exact,
    * case-sensitive equality.
    */
   private String argRemind = "";

   private ImageView ivParkRemindHdrWLogo = null;

   private TextView tvMeterTimeHrs = null;

   private TextView tvMeterTimeMins = null;

   private ArrayAdapter<CharSequence> mAdapter;

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The intent must carry extras. The three strings below are used without null checks.
      extraBundle = this.getIntent().getExtras();

      String argTime = extraBundle.getString("time");
      argRemind = extraBundle.getString("remind");
      String argWhatClicked = extraBundle.getString("whatclicked");

      setContentView(R.layout.parking_reminder_meter_time);

      tvMeterTimeHrs = (TextView) findViewById(R.id.tvMeterTimeHrs);
      tvMeterTimeMins = (TextView) findViewById(R.id.tvMeterTimeMins);
       // Get spinner instance
       Spinner vspinner01 = (Spinner)findViewById(R.id.Spinner01);

       // Set adapter
       mAdapter = ArrayAdapter.createFromResource(this,
             R.array.parkRemindAlarmArray, android.R.layout.simple_spinner_dropdown_item);

       vspinner01.setAdapter(mAdapter);

       // Selects the first spinner item whose text equals argRemind. If none matches, the spinner
       // keeps its default position 0.
       for(int x=0;x<vspinner01.getAdapter().getCount();x++)
       {
          String tmpStr = vspinner01.getAdapter().getItem(x).toString();
         if (tmpStr.equals(argRemind)) {
            vspinner01.setSelection(x);
            break;
         }

       }
      tp = (TimePicker) findViewById(R.id.TimePicker01);
      tp.setIs24HourView(true);

      tvMeterTime = (TextView) findViewById(R.id.etParkRemindMeterTimeInputTime);
      tvPicksDone = (TextView) findViewById(R.id.tvTimePickerDone);

      TextView etParkRemindMeterTimeInputTime = (TextView) findViewById(R.id.etParkRemindMeterTimeInputTime);
      TextView etParkRemindAlarmInputTime = (TextView) findViewById(R.id.etParkRemindAlarmInputTime);

      etParkRemindMeterTimeInputTime.setText(argRemind);
      // tvMeterTime is the same view as etParkRemindMeterTimeInputTime, so this replaces the text
      // set just above, and the field starts out showing the meter time.
      tvMeterTime.setText(argTime);
      // A "time" value, in any letter case, opens with the picker visible. Any other value hides
      // the picker and the hour and minute labels, then calls performClick on the spinner so its
      // choices are offered at once.
      if (argWhatClicked.equalsIgnoreCase("time")) {
         etParkRemindAlarmInputTime.setText(argRemind);
         vspinner01.setVisibility(View.INVISIBLE);
         tp.setIs24HourView(true);
         tp.setVisibility(View.VISIBLE);
         tvPicksDone.setVisibility(View.GONE);
         tp.invalidate();
      } else {
         // case if touched on Remind alarm
         etParkRemindAlarmInputTime.setText(argRemind);
         tp.setVisibility(View.GONE);
         vspinner01.setVisibility(View.INVISIBLE);
         tvMeterTimeHrs.setVisibility(View.GONE);
         tvMeterTimeMins.setVisibility(View.GONE);
         tvPicksDone.setVisibility(View.GONE);
         tp.invalidate();
         vspinner01.performClick();
      }

      // a zero meter time is set directly, otherwise hours and minutes are read from "-HH:MM:SS"
      if (argTime.equals("-00:00:00")) {
         tp.setCurrentHour(Integer.valueOf(0));
         tp.setCurrentMinute(Integer.valueOf(0));
      } else {
         // Reads fixed positions in "-HH:MM:SS". For example, "-01:45:00" gives substring(1,3) =
         // "01", so hour 1, and substring(4,6) = "45", so minute 45. The time-changed listener is
         // registered further down, so seeding the picker here does not rewrite the meter field.
         tp.setCurrentHour(Integer.valueOf(argTime.substring(1, 3)));
         tp.setCurrentMinute(Integer.valueOf(argTime.substring(4, 6)));
      }

      TextView tvParkingRemindDoneTime = (TextView) findViewById(R.id.tvParkingRemindDoneTime);
      // Apply look and feel
      tvParkingRemindDoneTime.setBackgroundDrawable(getResources().getDrawable(Constants.BTN_DONE));

      tvParkingRemindDoneTime.setText(this.getString(R.string.lbl_done));
      tvParkingRemindDoneTime.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      tvParkingRemindDoneTime.setTextColor(Color.parseColor(this
            .getString(R.string.btn_action_text_color)));
      tvParkingRemindDoneTime.setTextSize(Integer.parseInt(this
            .getString(R.string.lbl_type_size)));
      tvParkingRemindDoneTime.setGravity(Gravity.CENTER);

      // user clicked Done, return the chosen meter and reminder times
      tvParkingRemindDoneTime.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {

            // The URI is only a tag on the result intent. The caller gets the values from the two
            // extras.
            Uri data = Uri.parse("content://metertime/1234");
            Intent result = new Intent(null, data);

            TextView etParkRemindMeterTimeInputTime = (TextView) findViewById(R.id.etParkRemindMeterTimeInputTime);
            TextView etParkRemindAlarmInputTime = (TextView) findViewById(R.id.etParkRemindAlarmInputTime);

            result.putExtra("CHOSEN_METER_TIME", etParkRemindMeterTimeInputTime.getText().toString());
            result.putExtra("CHOSEN_REMINDER_TIME", etParkRemindAlarmInputTime.getText().toString());

            // The caller has to check for result code 2, not RESULT_OK.
            setResult(2, result);
            finish();

         }
      });

      // Tapping the meter field brings back the picker and its hour and minute labels.
      etParkRemindMeterTimeInputTime.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            tp.setVisibility(View.VISIBLE);
            tvMeterTime.setVisibility(View.VISIBLE);
            tvPicksDone.setVisibility(View.GONE);
            tvMeterTimeHrs.setVisibility(View.VISIBLE);
            tvMeterTimeMins.setVisibility(View.VISIBLE);
         }
      });

      // Tapping the reminder field hides the picker widgets and calls performClick on the spinner.
      etParkRemindAlarmInputTime.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
             tp.setVisibility(View.GONE);
             tvPicksDone.setVisibility(View.GONE);
             tvMeterTimeHrs.setVisibility(View.GONE);
             tvMeterTimeMins.setVisibility(View.GONE);
            vspinner01.performClick();

         }
      });

      // Keeps the meter field in step with the picker on every change, so Done can return the
      // field text without reading the picker.
      tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
         public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            TimePicker tp = (TimePicker) findViewById(R.id.TimePicker01);
            String sHr = tp.getCurrentHour().toString();
            String sMin = tp.getCurrentMinute().toString();

            // Pads each part to two digits. For example, 7:05 becomes "07" and "05", giving
            // "-07:05:00". Seconds are always written as 00.
            if (sHr.length() < 2)
               sHr = "0" + sHr;
            if (sMin.length() < 2)
               sMin = "0" + sMin;
            String sMeterTime = "-" + sHr + ":" + sMin + ":00";
            TextView tv = (TextView) findViewById(R.id.etParkRemindMeterTimeInputTime);
            tv.setText(sMeterTime);
         }
      });

      TextView tvTimePickerDone = (TextView) findViewById(R.id.tvTimePickerDone);

      // Apply look and feel
      tvTimePickerDone.setBackgroundDrawable(getResources().getDrawable(Constants.BTN_DONE));
      tvTimePickerDone.setText(this.getString(R.string.lbl_done));
      tvTimePickerDone.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      tvTimePickerDone.setTextColor(Color.parseColor(this
            .getString(R.string.btn_action_text_color)));
      tvTimePickerDone.setTextSize(Integer.parseInt(this
            .getString(R.string.lbl_type_size)));
      tvTimePickerDone.setGravity(Gravity.CENTER);

      // Starts hidden. Every branch above also sets it to GONE.
      tvTimePickerDone.setVisibility(View.GONE);

      // user clicked Done on the picker, store the visible selection
      tvTimePickerDone.setOnClickListener(new View.OnClickListener() {
         // Copies each control's value into its text field only if that control is currently
         // visible, then hides the picker, this button and the spinner.
         public void onClick(View v) {
            // if TimePicker is Visible,
            // read and store selection from UI
            if (tp.getVisibility() == View.VISIBLE) {
               TimePicker tp = (TimePicker) findViewById(R.id.TimePicker01);
               String sHr = tp.getCurrentHour().toString();
               String sMin = tp.getCurrentMinute().toString();

               if (sHr.length() < 2)
                  sHr = "0" + sHr;
               if (sMin.length() < 2)
                  sMin = "0" + sMin;
               String sMeterTime = "-" + sHr + ":" + sMin + ":00";
               TextView tv = (TextView) findViewById(R.id.etParkRemindMeterTimeInputTime);
               tv.setText(sMeterTime);
            }

            // if spinner is visible,
            // read and store selection from UI
            if (vspinner01.getVisibility() == View.VISIBLE) {
               // This cast assumes the adapter holds Strings, as the resource array loaded above
               // provides.
               String s = (String) vspinner01.getSelectedItem();
               etParkRemindAlarmInputTime.setText(s);
            }

            tp.setVisibility(View.GONE);
            tvTimePickerDone.setVisibility(View.GONE);
             vspinner01.setVisibility(View.INVISIBLE);

         }
      });

      vspinner01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         public void onItemSelected(android.widget.AdapterView<?> parent, View view,
               int position, long id) {
            String s = null;
            // On the first call, the loop looks up argRemind again. If no item matches, s stays
            // null, and TextView treats a null text as empty, so the reminder field is cleared.
            if (bFirstTimeCall == true)
            {
               bFirstTimeCall = false;
               for(int x=0;x<parent.getCount();x++)
               {
                  String tmpStr = parent.getItemAtPosition(x).toString();
                  if (tmpStr.equals(argRemind)) {
                     // Calling setSelection from inside the listener can trigger another
                     // onItemSelected. bFirstTimeCall is already false by then, so that call takes
                     // the else branch.
                     vspinner01.setSelection(x);
                     s = tmpStr;
                     break;
                  }

                }
            } else {
            s = (String) vspinner01.getSelectedItem();
            }
            etParkRemindAlarmInputTime.setText(s);
         }



         public void onNothingSelected(android.widget.AdapterView<?> parent) {

         }

      });

      ivParkRemindHdrWLogo = (ImageView) findViewById(R.id.ivParkRemindHdrWLogo);

      // Unlike the Menu-key path below, no FLAG_ACTIVITY_CLEAR_TOP is set here.
      ivParkRemindHdrWLogo.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Show main view
            Intent intent = new Intent(v.getContext(), OwnershipMain.class);
            intent.putExtra("reverseIntent", true);
            startActivity(intent);
         }

      });

   }

   /**
    * Handle Key Clicks
    */
   /*
    * (non-Javadoc)
    * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Returns true to consume the Menu key. All other keys get the default Activity handling and
      // its return value.
      boolean ret = true;

      if (keyCode == KeyEvent.KEYCODE_MENU) {
         Intent intent = new Intent(this, OwnershipMain.class);
         // Clear the stack to ensure that the main screen appears and not a
         // previous screen...
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("reverseIntent", true);
         startActivity(intent);

      } else {
         ret = super.onKeyDown(keyCode, event);
      }

      return ret;
   }

   /*
    * (non-Javadoc)
    * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
    * android.view.KeyEvent)
    */
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Returns false so the view's key events are never consumed here.
      return false;
   }

   /**
    * Hook for any special configuration handling
    */
   /*
    * (non-Javadoc)
    * @see
    * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
    * )
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      // Update the header icon for the new orientation
      ImageView iv = (ImageView) findViewById(Constants.IV_PARK_REMIND_HDR_W_LOGO);
      // Chooses the landscape or portrait header drawable from the new orientation. Any other
      // orientation value gets the portrait one.
      iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
            ? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
    }

}
