/*
 * Copies a prepackaged read-only SQLite file from the app assets to DB_PATH and answers lookups
 * against its tables. createDataBase must run before the query methods: it compares a version
 * number kept in default SharedPreferences with DB_VERSION and copies the asset again when the
 * stored number is lower or the file cannot be opened. Each query method calls openDataBase, which
 * stores a fresh read-only handle in the shared myDataBase field, reads a cursor into lists, maps,
 * arrays or strings, and closes that handle in a finally block. Most methods log and swallow
 * SQLiteException and return whatever they collected, often an empty list.
 */
package com.gm.nomad.ownership.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.ContMethodVO;
import com.gm.nomad.ownership.vo.DealerRadiusVO;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.ParkRemindAlarmVO;
import com.gm.nomad.ownership.vo.RestServVO;
import com.gm.nomad.ownership.vo.ServiceTypeVO;
import com.gm.nomad.ownership.vo.TitleVO;
import com.gm.nomad.ownership.vo.VinValidationVO;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Gives access to a SQLite file that ships in the assets as ownership.db and is copied to DB_PATH.
 * Query methods open the file, read it and close it again, so no handle stays open between calls;
 * getModelYears alone leaves it open for the cursor it returns.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	 private static final String DB_NAME = "ownership.db";
	private static final String DB_PATH = Constants.NOMAD_DB_PATH;
	 /**
	  * Compared with the number saved under PREF_DB_VERSION_KEY; raising it makes the next
	  * createDataBase call overwrite the copied file with the asset again.
	  */
	 private static final int DB_VERSION = 7;
	 /**
	  * Handle shared by every query method; each call replaces it through openDataBase and closes
	  * it before returning, except getModelYears.
	  */
	 private SQLiteDatabase myDataBase;  
	 private final Context myContext;
	 private static final String PREF_DB_VERSION_KEY = "database_version";	
	 public DataBaseHelper(Context context) { 
		    super(context, DB_NAME, null, DB_VERSION);
		  Log.d("Check Database", context+" | "+DB_NAME+" | "+DB_PATH+"|");
	    	this.myContext = context;
		 }   
	 /**
	  * A copy failure is rethrown as java.lang.Error, not as IOException, so callers that catch
	  * only Exception will not catch it.
	  */
	 public void createDataBase() throws IOException{
	    	boolean dbUpToDate = isDatabaseUpToDate();
	    	if(!dbUpToDate){
	 		// Opens the helper's own database first so SQLiteOpenHelper creates its file before
	 		// the asset is copied to DB_PATH + DB_NAME; the helper keeps that handle until
	 		// close().
	 		this.getReadableDatabase();
	    	try { 
	    		copyDataBase();
	    		// The version is saved only after copyDataBase returns, so a failed copy leaves
	    		// the old number and the next call tries again.
	    		saveVersion();
	    	} catch (IOException e) {
	         	e.printStackTrace();
	         	throw new Error("Error copying database");
	    	}
	    	}
	    }

	    private void saveVersion() {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
	        SharedPreferences.Editor editor=prefs.edit();
	        editor.putInt(PREF_DB_VERSION_KEY, DB_VERSION);
	        // apply writes asynchronously, so the stored value is visible to this process at once,
	        // but it reaches disk later.
	        editor.apply();
	    }	 	 
	 /**
	  * Returns true only when both checks pass: the stored version is at least DB_VERSION and the
	  * file opens read-only. Example: stored 6 with DB_VERSION 7 gives false and forces a copy; a
	  * missing preference reads as 0.
	  */
	 private boolean isDatabaseUpToDate() {
		 SQLiteDatabase checkDB = null;
	    	try{
	    		// A missing or unreadable file only logs here; checkDB stays null, and that makes
	    		// the result false.
	    		checkDB = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	    	}catch(SQLiteException e){
	    		e.printStackTrace();
	    	}
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
	         boolean toReturn = false;
	         if(prefs.getInt(PREF_DB_VERSION_KEY, 0) >= DB_VERSION){
	 			if(checkDB != null){
	 				checkDB.close();
	 			}
	 			toReturn = checkDB != null;
	 		}
			return toReturn;
	    }
	 /**
	  * Streams the asset into DB_PATH + DB_NAME in 1024-byte chunks. FileOutputStream truncates
	  * any existing file, so the old copy is replaced completely.
	  */
	 private void copyDataBase() throws IOException{
		 	InputStream myInput = null;
			OutputStream myOutput = null;
	    	try {
	 		//Open your local db as the input stream
	 		String outFileName = DB_PATH + DB_NAME;
	 		myInput = myContext.getAssets().open(DB_NAME);
	 		myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			
			
	    	} catch (Exception e) {
	      	e.printStackTrace();
	      	// Rethrown after logging so createDataBase can turn the failure into an Error; the
	      	// finally block still closes both streams.
	      	throw e;
	    	} finally {
				safeClose(myOutput);
				safeClose(myInput);
	    	}
	    }
	 /**
	  * Close failures are only logged, so a failure to close one stream does not stop the other
	  * from being closed or hide the original exception.
	  */
	 private void safeClose(Closeable stream) {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}			
		}
	/**
	 * Opens read-only and overwrites myDataBase; any earlier handle left in the field is not
	 * closed here. A missing file throws SQLiteException, which most callers catch.
	 */
	public void openDataBase() throws SQLException{   
		//Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}  
	  @Override
	 public synchronized void close() {
		    if(myDataBase != null)
			   myDataBase.close();
		   super.close();
	}
	  @Override
	  public void onCreate(SQLiteDatabase db) {}
	 	    /**
	 	     * Version changes are handled by createDataBase comparing preferences and copying the
	 	     * asset again, so nothing runs here.
	 	     */
	 	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    }



		 
	    /**
	     * Matches brand, model and year exactly after upper-casing all three with
	     * Constants.LOCALE; for example "abc" is searched as "ABC", so stored values must be upper
	     * case to match. A null argument throws NullPointerException before the database is
	     * opened.
	     */
	    public ArrayList<VinValidationVO> getVinValidation(String argYear, String argBrand, String argModel){
			String whereClause = "brand=? and " + "model=? and " + "year=?";
			String[] whereArgs = new String[] { argBrand.toUpperCase(Constants.LOCALE),
					argModel.toUpperCase(Constants.LOCALE), argYear.toUpperCase(Constants.LOCALE) };

			ArrayList<VinValidationVO> al = new ArrayList<VinValidationVO>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("vValidate", // table name
						new String[] { "VALIDATE_F", "YEAR", "BRAND","MODEL" }, // select
						// columns
						whereClause, // selection clause
						whereArgs, // selection arguments
						null, // group by
						null, // having
						null); // order by
				cur.moveToFirst();
				VinValidationVO vo = null;
				while (!cur.isAfterLast()) {
					// VALIDATE_F is read as text and parsed; a non-numeric or null value throws
					// NumberFormatException, which this catch block does not handle, so it reaches
					// the caller after the finally closes the database.
					vo = new VinValidationVO(Integer.parseInt(cur.getString(0)),
							cur.getString(1), cur.getString(2),cur.getString(3));
					al.add(vo);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}			
			return al;
		}
		
		/**
		 * Returns every service type ordered by id. An empty list means either no rows or a
		 * SQLiteException that was logged.
		 */
		public ArrayList<ServiceTypeVO> getServiceType(String argLocale) {
			// locale is not used
			ArrayList<ServiceTypeVO> al = new ArrayList<ServiceTypeVO>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("service_type", // table name
						new String[] { "id", "locale", "desc" }, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"id"); // order by
				cur.moveToFirst();
				ServiceTypeVO vo = null;
				while (!cur.isAfterLast()) {
					vo = new ServiceTypeVO(Integer.parseInt(cur.getString(0)),
							cur.getString(1), cur.getString(2));
					al.add(vo);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}
		
		
		
		/**
		 * Returns distinct years in descending order. The contains check drops repeated years
		 * while keeping the first occurrence, so the "year desc" order survives.
		 */
		public ArrayList<String> getModelYear() {
			ArrayList<String> al = new ArrayList<String>();
			String year = null;
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("model_year", // table name
						new String[] { "_id", "year"}, // select
						// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"year desc"); // order by
				cur.moveToFirst();
				 while( !cur.isAfterLast() )
				        {
					 year = cur.getString(1);
				        if( !al.contains( year ) ) // al is the ArrayList
				        {
				            al.add( year );
				        }
				        cur.moveToNext();
				        }
				        cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}

		/*

		getCountry has been captured from database

		 */

		public String [] getCountry() {
			// Stays null when the query returns no rows, so callers get null both for an empty
			// table and for any exception.
			String [] ar_str_country = null;
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("country", // table name
						new String[] { "vCountryName"  , "vCountryCode"}, // select
						// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"iCountryId ASC"); // order by
				// The array is sized to the row count before the loop; pos_ctr moves with the
				// cursor, so it never goes past that size.
				if(cur!=null && !cur.isClosed() && cur.getCount()>0 )
					ar_str_country = new String[cur.getCount()] ;

				int pos_ctr = 0;
				cur.moveToFirst();
				while( ar_str_country!=null && !cur.isAfterLast() )
				{
					// Only vCountryName (column 0) goes into the array; vCountryCode is selected
					// but not read here.
					ar_str_country[pos_ctr]=cur.getString(0);
					pos_ctr+=1;
					cur.moveToNext();
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return ar_str_country;
		}

		/**
		 * Walks every matching row and keeps the last one, so duplicate country names resolve to
		 * the last code SQLite returns; null when nothing matches.
		 */
		public String getCountryCode(String cn_name) {
			String ctry_code = null;
			try {
				this.openDataBase();
				String query = " SELECT vCountryCode FROM country WHERE vCountryName = ? ";
				Cursor cur = myDataBase.rawQuery(query, new String[] { cn_name });
				cur.moveToFirst();
				while( !cur.isAfterLast() )
				{
					ctry_code =cur.getString(0);

					cur.moveToNext();
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return ctry_code;
		}

		/**
		 * Reverse of getCountryCode: the last matching row wins, and null means no match or a
		 * logged exception.
		 */
		public String getCountryName(String ctry_code) {
			String ctry_name = null;
			try {
				this.openDataBase();
				String query = " SELECT vCountryName FROM country WHERE vCountryCode = ? ";
				Cursor cur = myDataBase.rawQuery(query, new String[] { ctry_code });
				cur.moveToFirst();
				while( !cur.isAfterLast() )
				{
					ctry_name =cur.getString(0);

					cur.moveToNext();
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return ctry_name;
		}

		/**
		 * GROUP BY year gives one row per year for the app's make and the given model, with the
		 * model compared upper-case on both sides, so the result needs no further dedup.
		 */
		public ArrayList<String> getModelYear(String argModel) {
			ArrayList<String> al = new ArrayList<String>();
			String year = null;
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("vValidate", // table name
						new String[] { "YEAR" }, // select columns
						"brand=? and " + "upper(model)=?", // selection clause
						new String[] { Constants.APP_MAKE.toUpperCase(Constants.LOCALE),
								argModel.toUpperCase(Constants.LOCALE) }, // selection arguments
						"year", // group by
						null, // having
						"year desc"); // order by
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					year = cur.getString(0);
					al.add(year);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}

		/**
		 * Filters the list from getModels() in memory. Both comparisons ignore case, so argYear
		 * "2015" matches a stored "2015", and brand is checked against Constants.APP_MAKE as-is.
		 */
		public ArrayList<VinValidationVO> getModels(String argYear){
			ArrayList<VinValidationVO> alReturn = new ArrayList<VinValidationVO>();
			ArrayList<VinValidationVO> al = getModels();
			/*
			* Keep only the models of the selected year and of the app's make
			*/

			Iterator<VinValidationVO> it = al.iterator();
			while(it.hasNext()){
				VinValidationVO vo = null;
				vo = it.next();
				if(vo.getYear().equalsIgnoreCase(argYear)
						&& vo.getBrand().equalsIgnoreCase(Constants.APP_MAKE))
					alReturn.add(vo);
			}
			return alReturn;
		}
		
		/**
		 * Returns every vValidate row whose brand equals the upper-cased Constants.APP_MAKE,
		 * sorted by MODEL.
		 */
		public ArrayList<VinValidationVO> getModels(){
			ArrayList<VinValidationVO> al = new ArrayList<VinValidationVO>();

			try {
				this.openDataBase();
				
				System.out.println("vValidate");
				Cursor cur = myDataBase.query("vValidate", // table name
						new String[] { "VALIDATE_F", "YEAR", "BRAND","MODEL" }, // select columns
						"brand='" + Constants.APP_MAKE.toUpperCase(Constants.LOCALE)
						+ "'", // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"MODEL"); // order by
				cur.moveToFirst();
				VinValidationVO vo = null;
				while (!cur.isAfterLast()) {
					vo = new VinValidationVO(
							Integer.parseInt(cur.getString(0)),
							cur.getString(1), 
							cur.getString(2),
							cur.getString(3));
					al.add(vo);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}			
			return al;
		}

		/**
		 * Only the model column is returned; brand_id and desc are selected but not read. Sort
		 * order is ascending by model name.
		 */
		public ArrayList<String> getModelNames() {
			ArrayList<String> al = new ArrayList<String>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("model", // table name
						new String[] { "brand_id", "model", "desc" }, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"model ASC "); // order by
				cur.moveToFirst();

				while (!cur.isAfterLast()) {

					al.add(cur.getString(1));
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}

		/**
		 * Returns only the vType names, in iEngineTypeId order, so a list position does not equal
		 * the type id.
		 */
		public ArrayList<String> getEngineTypes() {
			ArrayList<String> al = new ArrayList<String>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("engine_types", // table name
						new String[] {"iEngineTypeId", "vType" }, // select columns

						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"iEngineTypeId ASC "); // order by
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					al.add(cur.getString(1));
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}

		/**
		 * Builds TitleVO pairs of id and title ordered by id; the id goes through
		 * Integer.parseInt, so a non-numeric id throws NumberFormatException to the caller.
		 */
		public ArrayList<TitleVO> getTitles(String argLocale) {
			// locale is not used
			ArrayList<TitleVO> al = new ArrayList<TitleVO>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("title", // table name
						new String[] { "id", "TITLE" }, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"id"); // order by
				cur.moveToFirst();
				TitleVO vo = null;
				while (!cur.isAfterLast()) {
					vo = new TitleVO(Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					al.add(vo);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}

		/**
		 * Maps title text to id. When a title repeats, the first row SQLite returns wins; with no
		 * ORDER BY, which id that is depends on the query plan.
		 */
		public HashMap<String, Integer> getTitleIds() {
			HashMap<String,Integer> hm = new HashMap<String,Integer>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("title", // table name
						new String[] {"id","TITLE"}, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						null); // order by
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					if(!hm.containsKey(cur.getString(1))){
						hm.put(cur.getString(1), Integer.valueOf(cur.getString(0)));
					}
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return hm;
		}
		

		/**
		 * openDataBase runs outside the try, so a failure to open throws to the caller instead of
		 * returning -2. Inside the try, -2 comes only from a SQLiteException; otherwise the result
		 * is 1.
		 */
		public int insertEntry (RestServVO argRestServVO){
			this.openDataBase();
			int intReturn = 1;
			try{
			ContentValues newValues = new ContentValues();
			newValues.put("REQUEST", argRestServVO.getReqParm());
			newValues.put("RESPONSE", argRestServVO.getReqResp());
			newValues.put("STATE", argRestServVO.getReqState());
			newValues.put("LOCALE", argRestServVO.getReqLocale());
			// The date is stored as text in the format produced by Date.toGMTString, which
			// updateEntry writes the same way.
			newValues.put("DATE", argRestServVO.getReqDate().toGMTString());
			 myDataBase.insert("REST_SERVICE", null, newValues);
			 intReturn = 1;
			}catch(SQLiteException se){
				intReturn = -2;
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return intReturn;
			
		}
		
		/**
		 * Updates the REST_SERVICE rows whose REQUEST equals the request parameter, so the request
		 * text is the lookup key. Return codes follow insertEntry: 1, or -2 on SQLiteException.
		 */
		public int updateEntry(RestServVO argRestServVO){
			this.openDataBase();
			int intReturn = 1;
			try{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("RESPONSE", argRestServVO.getReqResp());
			updatedValues.put("STATE", argRestServVO.getReqState());
			updatedValues.put("LOCALE", argRestServVO.getReqLocale());
			updatedValues.put("DATE", argRestServVO.getReqDate().toGMTString());;
			String where = "REQUEST=?";
			 // String.valueOf turns a null request parameter into the text "null" rather than
			 // passing a null argument.
			 myDataBase.update("REST_SERVICE",updatedValues,where, new String[] { String.valueOf(argRestServVO.getReqParm()) });
			 intReturn = 1;
			}catch(SQLiteException se){
				intReturn = -2;
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return intReturn;
		}
		
		public Cursor getModelYears(){
			
			this.openDataBase();
			String[] result_columns = new String[] { 
					"_id", "year"
				 };
			// The database stays open for the returned cursor; the caller closes the cursor and
			// then this helper.
			return myDataBase.query("model_year", // table name
						result_columns, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"year desc"); // order by
					
		}
		
		
		
		/**
		 * Returns contact methods ordered by id, with the id parsed by Integer.valueOf and each
		 * row's locale and desc passed through unchanged.
		 */
		public ArrayList<ContMethodVO> getContactMethods(String argLocale){
			// locale is not used
			ArrayList<ContMethodVO> al = new ArrayList<ContMethodVO>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("cont_method", // table name
						new String[] { "id", "locale", "desc" }, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"id"); // order by
				cur.moveToFirst();
				ContMethodVO vo = null;
				while (!cur.isAfterLast()) {
					vo = new ContMethodVO(Integer.valueOf(cur.getString(0)),
							cur.getString(1), cur.getString(2));
					al.add(vo);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}

		
		/**
		 * Maps each desc to its id. The first row for a repeated desc wins, and SQLiteException is
		 * swallowed without logging.
		 */
		public HashMap<String, Integer> getContactMethodIds() {

			HashMap<String,Integer> hm = new HashMap<String,Integer>();

			try {

				this.openDataBase();

				Cursor cur = myDataBase.query("cont_method", // table name

						new String[] {"id", "desc"}, // select

																		// columns

						null, // selection clause

						null, // no selection arguments

						null, // group by

						null, // having

						null); // order by

				cur.moveToFirst();

						while (!cur.isAfterLast()) {
							if(!hm.containsKey(cur.getString(1))){
								hm.put(cur.getString(1), Integer.valueOf(cur.getString(0)));
								System.out.println(cur.getString(0) + "   " + cur.getString(1));
							}
							
							cur.moveToNext();

						}

				cur.close();

			} catch (SQLiteException e) {
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}

			System.out.println("hm : " + hm);
			return hm;

		}

		/**
		 * Same shape as getContactMethods, read from park_remind_alarm: id, locale and desc for
		 * each row, ordered by id.
		 */
		public ArrayList<ParkRemindAlarmVO> getParkRemindAlarm(String argLocale){
			// locale is not used
			ArrayList<ParkRemindAlarmVO> al = new ArrayList<ParkRemindAlarmVO>();
			try {
				this.openDataBase();
				Cursor cur = myDataBase.query("park_remind_alarm", // table name
						new String[] { "id", "locale", "desc" }, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"id"); // order by
				cur.moveToFirst();
				ParkRemindAlarmVO vo = null;
				while (!cur.isAfterLast()) {
					vo = new ParkRemindAlarmVO(Integer.valueOf(cur.getString(0)),
							cur.getString(1), cur.getString(2));
					al.add(vo);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return al;
		}



		/**
		 * Pairs each parsed _id with its radius_in_kms text, ordered by _id.
		 */
		public ArrayList<DealerRadiusVO> getDealerRadius(String argLocale){
			// locale is not used
			ArrayList<DealerRadiusVO> alDealerRadiusVO = new ArrayList<DealerRadiusVO>();
			try {
				this.openDataBase();				
				Cursor cur = myDataBase.query("dealer_radius", // table name
						new String[] { "_id", "radius_in_kms" }, // select
																		// columns
						null, // selection clause
						null, // no selection arguments
						null, // group by
						null, // having
						"_id"); // order by
				System.out.println("cur : " + cur);
				Log.d("DataBaseHelper", "getDealerRadius" + cur);
				cur.moveToFirst();
				DealerRadiusVO dealerRadiusVO = null;
				while (!cur.isAfterLast()) {
					dealerRadiusVO = new DealerRadiusVO(Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					alDealerRadiusVO.add(dealerRadiusVO);
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				System.out.println(e);
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return alDealerRadiusVO;
		}

		/**
		 * A blank postal code, as judged by StringUtil.isBlank, returns every dealer; otherwise
		 * only an exact postal_code match. Both branches sort by postal_code.
		 */
		public ArrayList<DealerVO> getDealers(String postalCode){
			Log.d("Postal Code",postalCode);
			ArrayList<DealerVO> alDealerVO = new ArrayList<DealerVO>();
			try {
				this.openDataBase();
				Cursor cur;				
				if(!StringUtil.isBlank(postalCode)){
					Log.d("if block","entered");
					cur = myDataBase.query("dealer_address_details", // table name
						new String[] { "dealer_name", "address_1", "city_name","province_code","postal_code","BAC_code" }, // select
						// columns
							"postal_code=?", // selection clause
						new String[]{postalCode}, // selection arguments
						null, // group by
						null, // having
						"postal_code"); // order by
				}else{
					Log.d("else block","entered");
					cur = myDataBase.query("dealer_address_details", // table name
							new String[] { "dealer_name", "address_1", "city_name","province_code","postal_code","BAC_code" }, // select
							// columns
								null, // selection clause
							null, // no selection arguments
							null, // group by
							null, // having
							"postal_code"); // order by
				}
				System.out.println("cur : " + cur);
				Log.d("DataBaseHelper : ", "getDealerRadius " + cur);
				cur.moveToFirst();
				DealerVO dealerVO = null;
				while (!cur.isAfterLast()) {
					dealerVO = new DealerVO();
					dealerVO.setDealerName(cur.getString(0));
					dealerVO.setAddressLine1(cur.getString(1));
					dealerVO.setCity(cur.getString(2));
					// Column 3, province_code, fills the city region, and column 5, BAC_code,
					// becomes the dealer id; the column order of the select above must match these
					// indexes.
					dealerVO.setCityRegion(cur.getString(3));
					dealerVO.setDealerId(cur.getString(5));
					dealerVO.setPostalCode(cur.getString(4));
					alDealerVO.add(dealerVO);
					System.out.println("alDealerVO : " + alDealerVO);
					
					cur.moveToNext();
				}
				cur.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				System.out.println(e);
			}finally{
				if(myDataBase != null)
					myDataBase.close();
			}
			return alDealerVO;
		}


	/**
	 * Index 0 always holds the not_set string before any rows, so fuel types from the table start
	 * at index 1 even when the query fails.
	 */
	public ArrayList<String> getFuelTypeForFuelStation(Context context){
		ArrayList<String> alStrFuelType = new ArrayList<String>();
		alStrFuelType.add(context.getResources().getString(R.string.not_set));
		try {
			this.openDataBase();

			Cursor cur = myDataBase.query("fuel_type", // table name
					new String[] { "_id", "fuel_type_name" }, // select
															// columns
					null, // selection clause
					null, // no selection arguments
					null, // group by
					null, // having
					"_id"); // order by
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				alStrFuelType.add(cur.getString(1));
				cur.moveToNext();
			}
			cur.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			System.out.println(e);
		}finally{
			if(myDataBase != null)
				myDataBase.close();
		}
		return alStrFuelType;
	}

	/**
	 * Same layout as getFuelTypeForFuelStation: not_set first, then fuel_stn_rad_value for each
	 * row in _id order.
	 */
	public ArrayList<String> getRadiusForFuelStation(Context context){
		ArrayList<String> alStrRadiusForFuelStn = new ArrayList<String>();
		alStrRadiusForFuelStn.add(context.getResources().getString(R.string.not_set));
		try {
			this.openDataBase();

			Cursor cur = myDataBase.query("fuel_stn_radius", // table name
					new String[] { "_id", "fuel_stn_rad_value" }, // select
					// columns
					null, // selection clause
					null, // no selection arguments
					null, // group by
					null, // having
					"_id"); // order by
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				alStrRadiusForFuelStn.add(cur.getString(1));
				cur.moveToNext();
			}
			cur.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			System.out.println(e);
		}finally{
			if(myDataBase != null)
				myDataBase.close();
		}
		return alStrRadiusForFuelStn;
	}


	/*

	getStates have been captured from database

	 */

	public List<String> getStates(Context context)
	{
		List<String> alStrStates = new ArrayList<String>();
		alStrStates.add(context.getResources().getString(R.string.not_set));
		// Reads the saved country, defaulting to the australia string resource, and writes it into
		// the static Constants.COUNTRY_SELECTED that other code can read.
		SharedPreferences myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		Constants.COUNTRY_SELECTED = myPrefs.getString("Sel_Country", context.getResources().getString(R.string.hol_country_australia));
		// Only "NEW ZEALAND" in any case selects nz_states; "AUSTRALIA" and any other value fall
		// back to au_states. For example, "New Zealand" uses nz_states and "Fiji" uses au_states.
		String countrySel = "au_states";
		if(Constants.COUNTRY_SELECTED.equalsIgnoreCase("AUSTRALIA")){
			countrySel = "au_states";
		} else if(Constants.COUNTRY_SELECTED.equalsIgnoreCase("NEW ZEALAND")){
			countrySel = "nz_states";
		}


		try {
			this.openDataBase();

			Cursor cur = myDataBase.query(countrySel, // table name
					new String[] { "_id", "state_name" }, // select
					// columns
					null, // selection clause
					null, // no selection arguments
					null, // group by
					null, // having
					"_id"); // order by
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				alStrStates.add(cur.getString(1));
				cur.moveToNext();
			}
			cur.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(myDataBase != null)
				myDataBase.close();
		}
		return alStrStates;
	}

	/**
	 * make is matched as a prefix through LIKE with a trailing %, so "ab" also matches "abc";
	 * SQLite's LIKE ignores ASCII case by default. The other three fields must match exactly.
	 */
	public String getPrice(String make, String engine, String year, String code){
		ArrayList<String> al = new ArrayList<String>();
		String price = null;
		String where = "dealer_code = ? AND " +
				"make LIKE ? AND " +
				"engine_type = ? AND " +
				"maintenance_year = ?";
		String[] whereArgs = new String[] { String.valueOf(code), make + "%",
				String.valueOf(engine), String.valueOf(year) };


		try {
			this.openDataBase();
			Cursor cur = myDataBase.query("price_matrix", // table name
					new String[] { "price" }, // select columns
					where, // selection clause
					whereArgs, // selection arguments
					null, // group by
					null, // having
					null); // order by
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				price = cur.getString(0);
				if( !al.contains( price ) ) // al is the ArrayList
				{
					al.add(price);
				}
				cur.moveToNext();
			}
			cur.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(myDataBase != null)
				myDataBase.close();
		}
		// Returns the first distinct price in the order SQLite returns the rows, or null when none
		// match; with no ORDER BY, multiple prices have no defined priority.
		return al.isEmpty()?null:al.get(0);
	}

	/**
	 * Returns service_name for the first row whose model equals sModel, or "" when there is none.
	 * SQLiteException is not caught here, but the finally still closes the cursor and the
	 * database.
	 */
	public String getOwnerManualModelName(final String sModel) {
		Cursor cursor = null;

		try {
			openDataBase();
			cursor = myDataBase.rawQuery("select `service_name` from `model` where `model` = ?",
					new String[]{sModel});

			if (cursor != null && cursor.moveToFirst()) {
				// The value is read before the finally runs, so closing the cursor afterwards does
				// not affect the returned string.
				return cursor.getString(cursor.getColumnIndex("service_name"));
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (myDataBase != null) {
				myDataBase.close();
			}
		}

		return "";
	}
	/**
	 * Same lookup as getOwnerManualModelName, but returns mmit_name: "" when no row matches, and
	 * the cursor and database are closed in every case.
	 */
	public String getMmitName(final String modelName) {
		Cursor cursor = null;

		try {
			openDataBase();
			cursor = myDataBase.rawQuery("select `mmit_name` from `model` where `model` = ?",
					new String[]{modelName});

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("mmit_name"));
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (myDataBase != null) {
				myDataBase.close();
			}
		}

		return "";
	}

}
