package com.gm.nomad.ownership;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public class CreateDb extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Opens Ownership.db, creating it if absent, each time this screen is created, and closes it.
		openOrCreateDatabase("Ownership.db", SQLiteDatabase.CREATE_IF_NECESSARY, null).close();
	}
}
