package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a single photo from external storage, named by the "ImageId" extra.
 */
public class ParkingRemindPhotoView extends Activity implements View.OnKeyListener {

   private Bundle extraBundle = null;

   private ImageView ivParkRemindPhotoViewHdrWLogo = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.parking_reminder_photo_view);

      extraBundle = this.getIntent().getExtras();

      // Must be present; a missing extra gives null, which is turned into the name "null" below.
      String argImageName = extraBundle.getString("ImageId");

      ImageView iv = (ImageView) findViewById(R.id.ivMeterRemindPhotoView01);

      // The name is appended to the external storage directory, where the camera wrote it. decodeFile
      // returns null for a missing or unreadable file, which leaves the view empty.
      Bitmap mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + argImageName);
      iv.setImageBitmap(mBitmap);

      ivParkRemindPhotoViewHdrWLogo = (ImageView) findViewById(R.id.ivParkRemindPhotoViewHdrWLogo);

      ivParkRemindPhotoViewHdrWLogo.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Show main view
            Intent intent = new Intent(v.getContext(), OwnershipMain.class);
            // Clears any activities above the main screen on the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
      boolean ret = true;

      // The menu key is consumed and returns to the main screen. Other keys get the default
      // handling.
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
      // Never consumes a key.
      return false;
   }

}
