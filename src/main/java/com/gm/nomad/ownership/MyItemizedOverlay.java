/*
 * Shows one map item per dealer and lets the user tap through to a dealer's details. Each
 * DealerVO's latitude and longitude are scaled to microdegrees to build the items, and the pin
 * drawable is made fully transparent. A first tap on an item records its point, sets the balloon
 * flag and pans the map to it; draw() then paints a label box with the title, the address, an
 * arrow and a triangle pointer at that point. A second tap on the same point finds the matching
 * DealerVO by address and name and starts the intent passed in, with that dealer as "objDealer".
 * hitTest widens the tappable area to the label box while it is shown, and onTap relies on the
 * MapView that draw() stores.
 */
package com.gm.nomad.ownership;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.vo.DealerVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private static final String TAG = MyItemizedOverlay.class.getSimpleName();
	// Declare the variables.
	private Drawable marker = null;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	/**
	 * A placeholder with a null point, so draw() paints nothing until onTap replaces it with a
	 * real item.
	 */
	private OverlayItem currentOi = new OverlayItem(null, null, null);
	/**
	 * The point of the last tapped item; onTap and hitTest compare items against it by exact
	 * microdegree values.
	 */
	private GeoPoint currentGeoPoint = new GeoPoint(0, 0);
	private ArrayList<DealerVO> alDealerVO = null;
	private Context mContext;
	private Intent whereAmIIntent = null;
	private final int mRadius = 5;
	/**
	 * Set by the first tap on an item and read by hitTest.
	 */
	private boolean ballonShown = false;

	private MapController mapController = null;
	/**
	 * Assigned on every draw(); onTap calls mv.getController(), so a tap needs draw() to have run
	 * first.
	 */
	private MapView mv = null;

	public MyItemizedOverlay(Drawable defaultMarker, Context context,
			ArrayList<DealerVO> alVo, Intent WhereAmIIntent) {
		// created the marker with the boundCenterBottom everything is positioned relative to this.
		super(boundCenterBottom(defaultMarker));
		
		mContext = context;
		whereAmIIntent = WhereAmIIntent;
		marker = defaultMarker;
		// Alpha 0 makes the pins invisible, so only the label drawn for the tapped item shows.
		marker.setAlpha(0);
		this.alDealerVO = alVo;

		Double latitude = Double.valueOf(0);
		Double longitude = Double.valueOf(0);
		Double tulatitude = Double.valueOf(0);
		Double tulongitude = Double.valueOf(0);

		Iterator<DealerVO> itr = alVo.iterator();
		
		while (itr.hasNext()) {
			DealerVO vo = itr.next();
			 
			// Degrees are scaled by 1E6 and truncated by intValue, so latitude 42.331427 becomes
			// 42331427 microdegrees.
			tulatitude = Double.valueOf(vo.getLatitude());
			tulatitude = tulatitude * 1E6;
			latitude = tulatitude;
			 
			tulongitude = Double.valueOf(vo.getLongitude());
			tulongitude = tulongitude * 1E6;
			longitude = tulongitude;
			 
			GeoPoint gP = new GeoPoint(latitude.intValue(), longitude.intValue());
			
			OverlayItem overlayitem = new OverlayItem(gP, vo.getDealerName(), vo.getAddressLine1());
			
			items.add(overlayitem);
		}

		// Used to perform the boundCenter operation on the pin.
		// Calls createItem to get the items added.
		populate();

	}

	@Override
	protected OverlayItem createItem(int i) {
		// Item indexes follow the order of the dealer list passed to the constructor.
		return items.get(i);
	}
	

	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, false);
		
		// boundCenterBottom(marker),will give the position of the OverlayItem
		boundCenterBottom(marker);
		
		GeoPoint geoPoint = new GeoPoint(currentGeoPoint.getLatitudeE6(),
				currentGeoPoint.getLongitudeE6());
		mv = mapView;
		int hw = mapView.getWidth();
		int hMid = hw / 2;
		Point pointw = new Point();
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		Paint backPaint = new Paint();
		backPaint.setARGB(0, 0, 0, 0);
		backPaint.setAntiAlias(true);

		// In SRC mode each paint writes its colour, alpha included, straight to the canvas;
		// backPaint has alpha 0, so its box writes transparent pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		try {
			if (currentOi.getPoint() != null) {
				// This variable has the drawing package for this MapView control.
				Projection projection = mapView.getProjection();
				// converted the geopoint to the mappoint
				projection.toPixels(geoPoint, pointw);
				if (pointw.x < hMid) {
					int xpoint = pointw.x - (4 * 55);
					if ((hw / 2) - Math.abs(xpoint) < 220) {
						System.out.println("too far left");
					} else {
						System.out.println("not too far left");
					}
					 
				} else if (pointw.x > hMid) {
					int xpoint = pointw.x + (4 * 55);
					if ((hw / 2) + Math.abs(xpoint) > 220) {
						System.out.println("too far right");
					} else {
						System.out.println("not too far right");
						xpoint = pointw.x;
					}
					 
				} else {
					System.out.println("measure from pin point");
					int xpoint = pointw.x;
				}

				int heightY = 60; // Total Height of the Balloon Marker Box
				int widthX = 220; // Upper Part Width
				
				float cornerRadius = 5; // Corner Radius
				float gapL = heightY / 4;
				float gapU = 5;

				// With heightY 60 and gapL 15, the box spans from x-215 to x+220 horizontally and
				// from y-75 to y-10 vertically around the pin pixel (x, y); hitTest uses the same
				// numbers.
				RectF backRect = new RectF(pointw.x + gapU - widthX, pointw.y - heightY - gapL ,pointw.x + widthX,	pointw.y + gapU - gapL);

				// Draw Rectangle
				canvas.drawRoundRect(backRect, cornerRadius, cornerRadius,	backPaint);

				int padding = 10;

				Float titleTxtSize = 24f;
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setTextSize(titleTxtSize);
				
				String Title;
				// Titles are cut at the first "(", so "Smith Motors (Service)" is shown from
				// "Smith Motors ".
				boolean bChek = currentOi.getTitle().contains("(");
				System.out.println("check bool : " + bChek);
				if(bChek) {
					int index =  currentOi.getTitle().indexOf("(", 0);
					String substr = currentOi.getTitle().substring(0, index);
					System.out.println("substr : " + substr);
					System.out.println("check int : " + index);
					Title = substr;
				} else {
					Title = currentOi.getTitle();
				}
				// The title baseline sits 47 px above the pin and starts 210 px to its left.
				canvas.drawText(toTitleCase(Title), pointw.x + padding - widthX, pointw.y
						- (padding + 12) - 25, paint);
				
				// Draw Image Arrow
				Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.che_arrow_9x13);
				 
				// The arrow bitmap is decoded on every draw and placed at x+170, y-50.
				canvas.drawBitmap(b, pointw.x + padding + (4 * 40), pointw.y - 25 - 25, null);

				Float addrTxtSize = 18f;
				paint.setTextSize(addrTxtSize);
				
				// The address is drawn smaller, with its baseline 22 px above the pin.
				canvas.drawText(toTitleCase(currentOi.getSnippet()), pointw.x	+ padding - widthX, pointw.y - padding - 12, paint);

				// Drwaing a Triangle Marker
	            paint.setStyle(Paint.Style.FILL);
	            paint.setColor(Color.BLACK);
	            paint.setStrokeWidth(2f);
	 
	            Path tri = new Path();
	            tri.moveTo(0, -20);
	            tri.lineTo(20, -20);
	            tri.lineTo(10, 0);
	            tri.close();
	            // The triangle's points are (x, y-20), (x+20, y-20) and (x+10, y), so its tip
	            // touches the pin pixel.
	            tri.offset(pointw.x, pointw.y);
	            canvas.drawPath(tri, paint);
				 

		} 
		}catch (Exception e) {
			// Any exception during the label drawing is logged, and the rest of the map still
			// draws.
			Log.e(TAG,e.toString(),e);
		}
		
	}
	
	@Override
	protected boolean onTap(int i) {
		// gets the current item in the position.
		currentOi = items.get(i);
		if (currentOi.getPoint() != null) {
			GeoPoint geoPoint = new GeoPoint(currentOi.getPoint()
					.getLatitudeE6(), currentOi.getPoint().getLongitudeE6());

			mapController = mv.getController();
			mapController.animateTo(currentOi.getPoint());
			// A tap on the same point as the last tap counts as the second tap, which opens the
			// dealer.
			if (geoPoint.getLatitudeE6() == currentGeoPoint.getLatitudeE6() && geoPoint.getLongitudeE6() == currentGeoPoint.getLongitudeE6()) {
				// click was on the balloon simulate it
					String snippet = null;
					String title = null;
					snippet = (items.get(i).getSnippet()).toString();
					title = (items.get(i).getTitle()).toString();
					int dealerIndex = -1;
					// A linear scan for a dealer whose trimmed address equals the snippet and
					// whose name matches the title ignoring case; the index is incremented before
					// the test, so a match on the first dealer gives 0.
					Iterator<DealerVO> itr = alDealerVO.iterator();
					while (itr.hasNext()) {
						DealerVO tmpVo = itr.next();
						dealerIndex++;
						if (tmpVo.getAddressLine1().trim().equals(snippet.trim()) && tmpVo.getDealerName().equalsIgnoreCase(title)) {
							break;
						}

					}

					try {
						// A failure to start the activity is printed, and the tap is still
						// reported as handled.
						mContext.startActivity(whereAmIIntent.putExtra("objDealer",
								alDealerVO.get(dealerIndex)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				
			
			} else{
				// On a first tap the point is only recorded; the label appears on the next redraw.
				currentGeoPoint = new GeoPoint(currentOi.getPoint()
						.getLatitudeE6(), currentOi.getPoint().getLongitudeE6());
				ballonShown = true;
			}
		}
		return true;
	}

	public int size() {

		// The count of items built in the constructor, which populate() uses.
		return items.size();
	}

	private String toTitleCase(String strTitle) {
		StringBuffer sbufTitle = new StringBuffer();
		// For example "CHEVROLET OF SPRINGFIELD" becomes "chevrolet of springfield", then
		// "Chevrolet of springfield", and finally "Chevrolet Of Springfield " with a trailing
		// space; the brand replacements also apply inside longer words.
		String strTemp = strTitle.toLowerCase(Constants.LOCALE);
		
		strTemp = strTemp.replace("gmc", "GMC");
		strTemp = strTemp.replace("buick", "Buick");
		strTemp = strTemp.replace("cadillac", "Cadillac");
		strTemp = strTemp.replace("chevrolet", "Chevrolet");
		
		// Text longer than 28 characters keeps its first 28 characters plus "...", so a
		// 30-character name ends up 31 characters long.
		if (strTemp.length() > 28) {
			strTemp = strTemp.substring(0, 28) + "...";
		}
		StringTokenizer strTitleCase = new StringTokenizer(strTemp);
		// StringTokenizer splits on whitespace and skips empty runs, so an empty or blank string
		// returns "".
		while (strTitleCase.hasMoreTokens()) {
			String strTempTrim = strTitleCase.nextToken();
			sbufTitle.append(strTempTrim.substring(0, 1).toUpperCase(Constants.LOCALE)
					+ strTempTrim.substring(1) + " ");
		}
		return sbufTitle.toString();
	}
	
	/**
	 * While a label box is shown, a tap on the box counts as a hit on its item, so it reaches
	 * onTap. Other taps keep the default test.
	 */
	protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
	    // The match uses exact coordinates, so any item at the same point as the last tap also
	    // gets the wider box test.
	    if(ballonShown && item.getPoint().getLatitudeE6() == currentGeoPoint.getLatitudeE6() && item.getPoint().getLongitudeE6() == currentGeoPoint.getLongitudeE6()) {
			// a balloon is shown over this item: a tap on its box (220 px either side of the pin,
			// 75 to 10 px above it, as draw() places it) is a hit
			return super.hitTest(item, marker, hitX, hitY) || new RectF(5 - 220, -60 - 15, 220, 5 - 15).contains(hitX, hitY);
	    }

	    // No balloon.  Default test.

	    return super.hitTest(item, marker, hitX, hitY);
	  }
}
