/*
 * Turns the service's ';'-separated text into strike rows. splitRecords cuts the text into fields,
 * and saveLightnings reads them four at a time as UTC time, latitude, longitude and current,
 * inserting each group inside one database transaction. saveLightnings is synchronized on the
 * class, so concurrent saves run one after another. parseLatLng separately reads the third and
 * fourth comma-separated tokens as a position and returns null when either is missing or not a
 * number.
 */
package pl.norletra.kimwidget.service.lightings;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pl.norletra.kimwidget.service.WidgetDataStore;

@SuppressLint("SimpleDateFormat")
public class LightningParser {
	public static synchronized void saveLightnings(WidgetDataStore database, String raw) {
		// zapisz rekordy
		Date date;
		double lat;
			
		final SimpleDateFormat dateFormat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<String> records = splitRecords(raw);
		
		if(database.openTransaction()) {
			try {			
				// Fields are read by absolute index, so a skipped group never shifts the alignment
				// of the next one. Eight fields make two groups; a ninth field on its own fails on
				// index and is dropped.
				for(int i=0;i<records.size();i+=4) {
					// A group with a bad time or number, or cut short, is skipped whole; later
					// groups still load.
					try {
						date = dateFormat.parse(records.get(i).trim());
						lat = Double.parseDouble(records.get(i+1).trim());								
						double lon = Double.parseDouble(records.get(i+2).trim());
						double current = Double.parseDouble(records.get(i+3).trim());
						ContentValues values = new ContentValues();
						values.put("GMTTIMESTAMP", date.getTime());
						values.put("LATITUDE", lat);
						values.put("LONGITUDE", lon);
						values.put("CURRENT", current);
						database.insertLightning(values);
					} catch(ParseException pe) {
						Log.w("Test", pe.toString());
						continue;
					} catch(NumberFormatException ne) {
						Log.w("Test", ne.toString());
						continue;
					} catch(IndexOutOfBoundsException ie) {
						Log.w("Test", ie.toString());
						continue;
					}
				}				
			} finally {
				// Runs even when insertLightning throws something other than the exceptions caught
				// above.
				database.closeTransaction();
			}
		}
	}
	
	public static LatLng parseLatLng(String coords) {
		String[] tokens = coords.split(",");
		LatLng latLng = null;
		try {			
			double lat = Double.parseDouble(tokens[2]);
			double lon = Double.parseDouble(tokens[3]);
			latLng = new LatLng(lat, lon);			
		} catch(Exception ne) {
			;
		}
		return latLng;
	}
	
	/**
	 * Text after the last ';' is dropped, and adjacent separators give empty fields: "a;bc;d"
	 * yields "a" and "bc", and ";;" yields two empty strings.
	 */
	private static List<String> splitRecords(String raw) {
		char[] text = raw.toCharArray();
		List<String> records = new ArrayList<String>();
		int splitterIndex;
		int start = 0;
		splitterIndex = 0;
		
		for(int i=0;i<text.length;i++) {
			if(text[i]==';') {
				String record = new String(text, start, splitterIndex);
				splitterIndex++;
				start += splitterIndex;
				records.add(record);
				splitterIndex = 0;
				continue;
			}
			splitterIndex++;
		}
		
		return records;		
	}
}
