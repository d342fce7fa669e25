/*
 * Converts between lists of objects and JSON array text with one shared Gson instance, storing
 * each element as a JSON-encoded string so the two methods read each other's output.
 */
package com.gm.nomad.ownership.util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class JsonFactory {

	private static final String TAG = JsonFactory.class.getSimpleName();
	
	private static Gson gson = new Gson();

	public static <T extends Object> ArrayList<T> decompileJsonArray(String s, Class<T> t) {
		ArrayList<T> al = new ArrayList<T>();
		try {
			JSONArray ja = new JSONArray(s);
			for (int i=0; i<ja.length(); i++) {
				// getString yields each element's JSON text, which Gson then maps onto the target
				// class.
				String ss = ja.getString(i);
				final T vo = gson.fromJson(ss, t);
				al.add(vo);
			}
		} catch (Exception jsonE) {
			// On a parse failure the error is logged and the elements read so far are returned.
			Log.e(TAG, jsonE.toString(), jsonE);
		}
		return al;
	}
	
	public static <T extends Object> String compileJsonArray(ArrayList<T> arr) {
		JSONArray ja = new JSONArray();
		Iterator<T> i = arr.iterator();
		while (i.hasNext()) {
			ja.put(gson.toJson(i.next()));
		}
		return ja.toString();
	}
}
