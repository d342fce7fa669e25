/*
 * Shows a list dialog over an empty layout, filled from a String[] extra named "objNewRow", and
 * returns the picked vehicle profile to the caller. Picking an entry sets RESULT_OK with the
 * launching intent, adds the name to that intent as "selected_profile" and finishes. Cancelling
 * finishes without setting a result.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class VehProfPickList extends Activity implements View.OnKeyListener {

  private Bundle extraBundle = null;
  private AlertDialog dialog = null;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_empty);

    extraBundle = getIntent().getExtras();
    final String[] spinnerArray = (String[]) extraBundle.get("objNewRow");
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.choose_a_veh_prof));
    builder.setItems(spinnerArray, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int item) {
        // item is the index of the tapped row in the same array that fills the list.
        String selectedProfile = spinnerArray[item];
        // Set the result Intent and finish the activity.
        setResult(Activity.RESULT_OK, getIntent());
        getIntent().putExtra("selected_profile", selectedProfile);
        finish();
      }
    });
    // Backing out of the picker closes this screen too, with no result.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialogInterface) {
        finish();
      }
    });
    dialog = builder.create();
    dialog.show();
  }

  @Override
  protected void onDestroy() {
    // Dismisses the dialog so its window is not left attached to the destroyed activity.
    dialog.dismiss();
    super.onDestroy();
  }
 
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean retValue = true;
    switch (keyCode) {
    case KeyEvent.KEYCODE_MENU:
      Intent intent = new Intent(this, OwnershipMain.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("reverseIntent", true);
      startActivity(intent);
      break;
    default:
      retValue = super.onKeyDown(keyCode, event);
      break;
    }
    return retValue;
  }

  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Returning false leaves every key event unconsumed by this listener.
    return false;
  }

}
