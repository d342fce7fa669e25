/*
 * Static helpers for a local file cache, image loading, string formatting and checks, and turning
 * service error codes into localized messages. Text goes to the cache through saveFileToCache and
 * comes back through readCachedFile. For names containing "-FR_", both go through Base64Utils, so
 * a file written by one should be read by the other. readFileFromCache reads plain files and keeps
 * their line breaks. getBitmap and decodeFile are instance methods and the rest are static. No
 * state is shared beyond the log tag.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String TAG = StringUtil.class.getSimpleName();

	/**
	 * Lowercases the whole string, splits on whitespace and uppercases a token's first character
	 * only when it is a to z. Every token, including the last, is followed by one space, so "HELLO
	 * wORLD" gives "Hello World ". Null gives "".
	 */
	public static String toTitleCase(String str) {
		if (str != null) {
			StringBuffer sb = new StringBuffer();

			str = str.toLowerCase(Constants.LOCALE);
			StringTokenizer tokenizer = new StringTokenizer(str);

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// The first character is passed to replaceFirst as a regex, which works here
				// because it is a single letter with no special meaning.
				if (isText(token.substring(0, 1)))
					sb.append(token.replaceFirst(token.substring(0, 1), token.substring(0, 1).toUpperCase(Constants.LOCALE)) + " ");
				else
					sb.append(token + " ");
			}
			return sb.toString();
		} else
			return "";
	}

	/**
	 * True only for exactly one character from a to z, so digits and accented letters leave a
	 * token unchanged.
	 */
	private static boolean isText(String text) {
		Pattern p = Pattern.compile("[a-z]");
		Matcher m = p.matcher(text);
		return m.matches();
	}

	/**
	 * Unlike isEmptyStr, a string of only whitespace also counts as blank.
	 */
	public static boolean isBlank(String str) {
		return (str == null || str.trim().length() == 0);
	}

	/**
	 * Joins lines with no separator between them, so line breaks in the file are lost. On any
	 * error it logs and returns what was read so far, which may be "".
	 */
	public static String readCachedFile(File argFile) {
		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		try {

			fis = new FileInputStream(argFile);

			BufferedReader myInput = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

			String thisLine = "";
			while ((thisLine = myInput.readLine()) != null)
				sb.append(thisLine);

			myInput.close();

		} catch (Exception e) {
			Log.e(StringUtil.TAG, e.toString(), e);
		} finally {
			safeClose(fis);
		}

		// Names matching isFrenchFile are decoded, undoing the encoding saveFileToCache applies to
		// the same names.
		return isFrenchFile(argFile.getName()) ? Base64Utils.decodeString(sb.toString()) : sb.toString();
	}

	/**
	 * Swallows a failing close so cleanup in finally blocks never throws.
	 */
	private static void safeClose(Closeable stream) {

		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return;

	}

	/**
	 * The folder name is make, model and year joined with no separator, so "A", "B", "C" gives
	 * /sdcard/nomad/ABC.
	 */
	public static void clearEntireCache(String argMake, String argModel,
			String argYear) {
		try {
			File dir = new File("/sdcard/nomad/" + argMake + argModel + argYear);

			Stack<File> dirStack = new Stack<File>();
			HashSet<File> entered = new HashSet<File>();
			// The root is never added to entered; only subfolders are tracked.
			dirStack.push(dir);
			// /
			// / Delete all files and folders 
			// /
			boolean containsSubFolder;
			String fileName;
			File currDir, fileInThisDir, file;

			// Depth-first delete. A directory is popped and deleted only on a pass that finds no
			// subfolders not entered before, so it is revisited after its children are emptied. A
			// subfolder is entered once, so one that cannot be deleted is left behind, not entered
			// again.
			while (!dirStack.isEmpty()) {
				currDir = dirStack.peek();
				containsSubFolder = false;

				// If the folder is missing, list() returns null and the exception this causes is
				// caught below, so nothing is deleted.
				String[] fileArray = currDir.list();
				for (int i = 0; i < fileArray.length; i++) {
					fileName = currDir.getAbsolutePath() + File.separator + fileArray[i];
					fileInThisDir = new File(fileName);
					if (fileInThisDir.isDirectory()) {
						if (entered.add(fileInThisDir)) {
							dirStack.push(fileInThisDir);
							containsSubFolder = true;
						}
					} else {
						file = new File(fileName);
						file.delete();
					}
				}

				if (!containsSubFolder) {
					dirStack.pop();
					currDir.delete();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Unlike readCachedFile, this keeps a platform line separator after every line, including the
	 * last, and never Base64-decodes.
	 */
	public static String readFileFromCache(String filename) {
		/* Read file from external cache. */
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;

		try {

			String sCurrentLine;
			String lineSep = System.getProperty("line.separator");
			br = new BufferedReader(new FileReader(filename));
			while ((sCurrentLine = br.readLine()) != null)
				sb.append(sCurrentLine).append(lineSep);

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		return sb.toString();
	}

	/**
	 * FileOutputStream replaces any existing content. Errors are logged, not thrown.
	 */
	public static void saveFileToCache(File argFile, String argStr) {
		FileOutputStream fop = null;
		try {

			if (isFrenchFile(argFile.getName())) {

				argStr = Base64Utils.encodeString(argStr);
			}

			fop = new FileOutputStream(argFile);

			// get the content in bytes
			byte[] contentInBytes = argStr.getBytes();

			fop.write(contentInBytes);
			fop.flush();

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				if (fop != null) {
					fop.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Reads the stream as ISO-8859-1 and ends each line with "\n". A null stream gives "". The
	 * caller's stream is closed even when reading fails.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {

		String sReturn = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "ISO-8859-1"));
				while ((line = reader.readLine()) != null)
					sb.append(line).append("\n");
			} finally {
				is.close();
			}
			sReturn = sb.toString();
		}
		return sReturn;
	}

	private static void print(String msg, Object... args) {
	}

	/**
	 * The result is exactly width characters when cut, for example "abcdef" with width 4 gives
	 * "abc.".
	 */
	private static String trim(String s, int width) {
		if (s.length() > width)
			return s.substring(0, width - 1) + ".";
		else
			return s;
	}

	public static void delCacheFile(Context argContext, String argCachePath, String argDir, String argCachedUrl) {
		try {
			// The result is the cache path, then the directory, then the cached name, joined with
			// the platform separator.
			String sFullFilePath = argCachePath + File.separator + argDir + File.separator + argCachedUrl;
			File file = new File(sFullFilePath);
			if (file.exists())
				file.delete();

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	public static boolean isValidEmailAddress(String emailAddress) {
		String expression = "^[\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}

	/**
	 * Accepts ten digits with optional parentheses around the first three and an optional single
	 * dash or space between groups. "(123) 456-7890" and "1234567890" pass; "123.456.7890" fails.
	 */
	public static boolean isValidPhoneNumber(String phNumber) {
		String numPattern = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
		return phNumber.matches(numPattern);
	}

	/**
	 * On a successful decode the file's modified time is set to now, so age-based cleanup treats
	 * it as recently used. Returns null when the file cannot be decoded.
	 */
	public Bitmap getBitmap(String filename) {
		/* Checks if file exists and resets last modified date to now. */

		File f = new File("", filename);
		Bitmap b = decodeFile(f);
		if (b != null) {
			f.setLastModified(Calendar.getInstance().getTimeInMillis());
			return b;
		}

		OutputStream os = null;

		try {
			/* Decodes it, scales it, and then returns it. */
			b = decodeFile(f);
			return b;

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		return null;
	}

	/**
	 * Decodes in two passes: the first reads only dimensions, the second decodes with the computed
	 * sample size. Each pass opens its own stream because the first pass consumes its stream.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;

		FileInputStream stream1 = null;
		FileInputStream stream2 = null;

		try {
			int IMAGE_MAX_SIZE = 70;

			/* Decode image size */
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);

			/* Find the correct scale value. */
			int scale = 1;
			// If the bounds could not be read, these are -1, the loop stops at once and scale
			// stays 1.
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			while (true) {
				// Halving continues only while both halves stay at or above 70, and each halving
				// doubles scale. For example, 400x300 halves to 200x150 and then 100x75, stops
				// because 50 is below 70, and ends with scale 4.
				if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
			stream2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream2, null, o);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			safeClose(stream1);
			safeClose(stream2);
		}
		return b;
	}

	/**
	 * True for any existing path, whether file or directory.
	 */
	public static boolean doesDirExist(String argFullPath) {
		File dir = new File(argFullPath);
		return dir.exists();

	}

	public static boolean isEmptyStr(String argStr) {

		return (argStr == null || argStr.length() == 0);
	}

	/**
	 * Picks a title or body string by service and error code, matching codes ignoring case. An
	 * unknown service or code, or any exception such as a null code, gives "".
	 */
	public static String getUserErr(Context ctx, int iSvc, String argErrStr, boolean bTitle) {
		/* Determines which error msg to display to the user. */
		String sReturn = "";

		try {
			if (iSvc == Constants.VIN_SERVICE) {
				if (bTitle) {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {
						sReturn = ctx.getString(R.string.vin_val_svc_err_001_title);
					} else if (argErrStr.equalsIgnoreCase("ERROR002")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_002_title);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_003_title);

					} else {
						sReturn = "";
					}

				} else {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_001_text);

					} else if (argErrStr.equalsIgnoreCase("ERROR002")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_002_text);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_003_text);

					} else {
						sReturn = "";
					}

				}

			} else if (iSvc == Constants.SCHED_SERVICE_SERVICE) {

				if (bTitle) {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.sched_svc_svc_err_001_title);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.sched_svc_svc_err_003_title);

					} else if (argErrStr.equalsIgnoreCase("OSBERR001")) { 
						sReturn = ctx.getString(R.string.sched_svc_svc_err_001_title);

					} else if (argErrStr.equalsIgnoreCase("OSBERR002")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_001_title);

					} else if (argErrStr.equalsIgnoreCase("OSBERR003")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_003_title);
					} else if (argErrStr.equalsIgnoreCase("OSBERR004")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_003_title);
					} else {
						sReturn = "";
					}

				} else {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.sched_svc_svc_err_001_text);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.sched_svc_svc_err_003_text);
					} else if (argErrStr.equalsIgnoreCase("OSBERR001")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_001_text);

					} else if (argErrStr.equalsIgnoreCase("OSBERR002")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_001_text);

					} else if (argErrStr.equalsIgnoreCase("OSBERR003")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_003_text);
					} else if (argErrStr.equalsIgnoreCase("OSBERR004")) {
						sReturn = ctx.getString(R.string.sched_svc_svc_err_003_text);
					} else {
						sReturn = "";
					}

				}

			} else if (iSvc == Constants.LOC_DEALER_SERVICE) {

				if (bTitle) {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.loc_dlr_svc_err_001_title);

					} else if (argErrStr.equalsIgnoreCase("ERROR002")) {

						sReturn = ctx.getString(R.string.loc_dlr_svc_err_002_title);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.loc_dlr_svc_err_003_title);

					} else {
						sReturn = "";
					}

				} else {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.loc_dlr_svc_err_001_text);

					} else if (argErrStr.equalsIgnoreCase("ERROR002")) {

						sReturn = ctx.getString(R.string.loc_dlr_svc_err_002_text);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.loc_dlr_svc_err_003_text);

					} else {
						sReturn = "";
					}

				}

			} else if (iSvc == Constants.OFFERS_SERVICE) {

				// The offers service shows the same strings as VIN validation.
				if (bTitle) {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_001_title);

					} else if (argErrStr.equalsIgnoreCase("ERROR002")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_002_title);

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_003_title);

					} else {
						sReturn = "";
					}

				} else {

					if (argErrStr.equalsIgnoreCase("ERROR001")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_001_text);

					} else if (argErrStr.equalsIgnoreCase("ERROR002")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_002_text); 

					} else if (argErrStr.equalsIgnoreCase("ERROR003")) {

						sReturn = ctx.getString(R.string.vin_val_svc_err_003_text);

					} else {
						sReturn = "";
					}

				}

			}

		} catch (Exception e) {

			sReturn = "";

		}

		return sReturn;
	}

	/**
	 * Valid when the first two characters parse to 1 through 95: "75001" passes, while "00123" and
	 * "96000" fail. Non-digit or shorter input throws from parseInt or substring.
	 */
	public static boolean isValidatePostalCode(String argStr) {

		boolean bValid = false;

		int dept = Integer.parseInt(argStr.substring(0, 2));
		if (dept > 0 && dept < 96)
			bValid = true;

		return bValid;
	}

	public static boolean isValidatePostalCodeForAusNZ(String argStr, Context argCtx) {

		return false;
	}

	private static boolean isFrenchFile(String argFileName) {

		// Matches case-insensitively, so "menu-fr_ca.json" counts.
		return argFileName.toUpperCase(Constants.LOCALE).contains("-FR_");
	}

	
	/**
	 * Left-pads to minLength: "42", 5, '0' gives "00042". Input already at or over minLength is
	 * returned unchanged.
	 */
	public static String pad(String input, int minLength, char padChar) {
		int length = input.length();

		if (length < minLength) {
			StringBuffer buffer = new StringBuffer(length);
			while (length++ < minLength)
				buffer.append(padChar);
			buffer.append(input);
			input = buffer.toString();
		}

		return input;
	}

}
