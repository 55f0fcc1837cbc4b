/*
 * Holds one broadcast station record from the FCC query service and moves station lists between
 * three forms: parsed objects, Cursor rows and Bundle lists. fetchStations builds a query URL from
 * a frequency range and a location, reads the whole pipe-separated response, parses it with
 * parseRecords and optionally sorts the list. toCursor turns that list into a MatrixCursor laid
 * out as COLUMNS. toBundles and fromBundles carry the same rows through Bundles under fixed keys,
 * so both must use matching key names for a round trip to keep every field.
 */
package com.Pelvadex.NPRStations.fcc;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.Pelvadex.NPRStations.AppLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FccStation {

	/**
	 * Order matters: toCursor fills values by index in this order and toBundles looks columns up
	 * by these names, so renaming or reordering an entry means changing both.
	 */
	public static final String[] COLUMNS = {"_id", "fccid", "callsign", "location", "frequency", "licensee", "status",
		                                    "latitude", "longitude", "power", "bearing", "distance", "directional"};

	public int fccId;
	public String callsign;
	public String location;   // "<field 10>, <field 11>" of the FCC record
	public String frequency;
	public String licensee;
	public String status;
	public float  latitude;   // deg.deg
	public float  longitude;  // deg.deg
	public float power;       // -1 if the FCC record could not be parsed
	public float bearing;     // towards radio from reference location
	public float distance;    // from reference location

	/**
	 * True when field 5 of the FCC record reads "DA"; stored in cursors as the integer 1 or 0.
	 */
	boolean directional;

	public FccStation() {
	}

	// Copy constructor
	public FccStation(FccStation toCopy) {
		fccId = toCopy.fccId;
		// Each String is copied into a new instance, so every String field of toCopy must be
		// non-null or this throws a NullPointerException.
		callsign = new String(toCopy.callsign);
		location = new String(toCopy.location);
		frequency = new String(toCopy.frequency);
		licensee = new String(toCopy.licensee);
		status = new String(toCopy.status);

		latitude = toCopy.latitude;
		longitude = toCopy.longitude;
		power = toCopy.power;
		bearing = toCopy.bearing;
		distance = toCopy.distance;

		directional = toCopy.directional;
	}

	/**
	 * Converts degrees, minutes and seconds to signed decimal degrees, negative for W or S.
	 * Example: "W", "77", "30", "0" gives 77 + 30/60 = 77.5, returned as -77.5. A non-numeric part
	 * throws NumberFormatException, which parseRecords catches to drop the record.
	 */
	private static float parseCoordinate(String hemisphere, String degrees, String minutes, String seconds) {
		hemisphere = hemisphere.trim();
		boolean negate = hemisphere.equals("W") || hemisphere.equals("S");
		float value = Float.parseFloat(degrees) + 
				      Float.parseFloat(minutes) / 60.0f +
				      Float.parseFloat(seconds) / 3600.0f;
		return value * (negate ? -1.0f : 1.0f);
	}

	/**
	 * Rebuilds a station list from Bundles written by toBundles (same keys, including "fcc_id")
	 * and returns it as a cursor through toCursor; each element must be a Bundle or the cast
	 * throws.
	 */
	public static Cursor fromBundles(List bundles) {
		List<FccStation> stations = new ArrayList<FccStation>();
		Iterator bundleItr = bundles.iterator();
		while (bundleItr.hasNext()) {
			Bundle data = (Bundle) bundleItr.next();
			FccStation item = new FccStation();
			item.bearing = data.getFloat("bearing");
			item.callsign = data.getString("callsign");
			item.directional = data.getBoolean("directional");
			item.distance = data.getFloat("distance");
			item.fccId = data.getInt("fcc_id");
			item.frequency = data.getString("frequency");
			item.latitude = data.getFloat("latitude");
			item.licensee = data.getString("licensee");
			item.location = data.getString("location");
			item.longitude = data.getFloat("longitude");
			item.power = data.getFloat("power");
			item.status = data.getString("status");
			
			stations.add(item);
		}
		return toCursor(stations);
	}
	
	/**
	 * Encodes the frequency range and reference point as query parameters, splitting each
	 * coordinate into whole degrees, whole minutes and fractional seconds. Example: latitude
	 * -38.905 gives dlat2=-38; the fraction 0.905 times 60 is 54.3, so mlat2=54; and 0.3 times 60
	 * gives slat2 of about 18, possibly with extra float digits.
	 */
	private final static String buildQuery(float freqA,
			                               float freqB,
			                               float latitude,
			                               float longitude,
			                               int distance) {
		// At most one decimal place and no trailing zero: 88.0 formats as "88" and 107.9 as
		// "107.9".
		DecimalFormat fmt = new DecimalFormat("####.#");
		boolean latNeg = latitude < 0;
		boolean lonNeg = longitude < 0;
		// Work with magnitudes; the sign is prepended to the degrees separately
		latitude = latitude < 0 ? -1.0f * latitude : latitude;
		longitude = longitude < 0 ? -1.0f * longitude : longitude;
		float latRemainder = (latitude - (float) Math.floor(latitude)) * 60.0f;
		float lonRemainder = (longitude - (float) Math.floor(longitude)) * 60.0f;
		StringBuilder query = new StringBuilder();
		query.append("freq=")
			.append(fmt.format(freqA))
			.append("&")
			.append("fre2")
			.append("=")
			.append(fmt.format(freqB))
			.append("&")
			.append("dlat2")
			.append("=")
			.append(latNeg ? "-" : "")
			.append((int) latitude)
			.append("&")
			.append("mlat2")
			.append("=")
			.append((int) latRemainder)
			.append("&")
			.append("slat2")
			.append("=")
			.append((latRemainder - ((int) latRemainder)) * 60.0f)
			.append("&")
			.append("dlon2")
			.append("=")
			.append(lonNeg ? "-" : "")
			.append((int) longitude)
			.append("&")
			.append("mlon2")
			.append("=")
			.append((int) lonRemainder)
			.append("&")
			.append("slon2")
			.append("=")
			.append((lonRemainder - ((int) lonRemainder)) * 60.0f)
			.append("&")
			.append("dist")
			.append("=")
			.append(distance);
		return query.toString();
	}

	/**
	 * Writes each cursor row into a Bundle, reading columns by name; returns null for a null
	 * cursor and an empty list when the cursor has no rows. The cursor is left past its last row,
	 * and a "directional" value of 1 reads back as true, matching toCursor.
	 */
	public static ArrayList toBundles(Cursor cursor) {
		if (cursor == null) return null;
		ArrayList<Bundle> result = new ArrayList<Bundle>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				Bundle element = new Bundle();
				element.putFloat("bearing", cursor.getFloat(cursor.getColumnIndex("bearing")));
				element.putString("callsign", cursor.getString(cursor.getColumnIndex("callsign")));
				element.putBoolean("directional", cursor.getInt(cursor.getColumnIndex("directional")) == 1 ? true : false);
				element.putFloat("distance", cursor.getFloat(cursor.getColumnIndex("distance")));
				element.putInt("fcc_id", cursor.getInt(cursor.getColumnIndex("fccid")));
				element.putString("frequency", cursor.getString(cursor.getColumnIndex("frequency")));
				element.putFloat("latitude", cursor.getFloat(cursor.getColumnIndex("latitude")));
				element.putString("licensee", cursor.getString(cursor.getColumnIndex("licensee")));
				element.putString("location", cursor.getString(cursor.getColumnIndex("location")));
				element.putFloat("longitude", cursor.getFloat(cursor.getColumnIndex("longitude")));
				element.putFloat("power", cursor.getFloat(cursor.getColumnIndex("power")));
				element.putString("status", cursor.getString(cursor.getColumnIndex("status")));
				
				result.add(element);
			} while(cursor.moveToNext());
		}
		return result;
	}

	/**
	 * Queries the FCC FM or AM service for stations in the frequency range within distance of
	 * location, then parses and optionally sorts them. Returns null only when location is null; a
	 * malformed URL or IOException is logged and yields an empty list, sorted like any other.
	 */
	public static List fetchStations(Context context,
			                         Location location,
			                         float startFreq,
			                         float endFreq,
			                         int distance,
			                         Comparator comparator) {
		if (location == null) return null;
		List stations = new ArrayList();
		HttpURLConnection urlConnection = null;

		// A range within 88–108, the ends included, uses the FM query. Anything else uses the AM
		// query.
		boolean fm = startFreq >= 88.0f && endFreq <= 108.0f;
		try {
		    StringBuilder builder = new StringBuilder()
		                                .append(fm ? "http://transition.fcc.gov/fcc-bin/fmq" :
		                                             "http://transition.fcc.gov/fcc-bin/amq")
		                                .append("?")
		                                .append("list=4")
		                                .append("&")
		                                .append(buildQuery(startFreq,
		                                		           endFreq,
		                                                   (float) location.getLatitude(),
		                                                   (float) location.getLongitude(),
		                                                   distance));
		    URL url = new URL(builder.toString());
		    if (AppLog.logEnabled)
		    	Log.d("NPRStations", "FCCDataLoader Query: " + url.toString());
		    urlConnection = (HttpURLConnection) url.openConnection();
		    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		    byte buffer[] = new byte[8192];
		    int nread = 0;
		    ByteArrayOutputStream response = new ByteArrayOutputStream();
		    // Build up the whole body first and decode it once, so that a character split between
		    // two reads stays whole, and String split and trim are easier etc.
		    while ((nread = in.read(buffer, 0, buffer.length)) != -1) {
		    	response.write(buffer, 0, nread);
		    }
		    // Parsing starts only after the whole body has been read, so a failed read adds no
		    // stations.
		    parseRecords(response.toString("UTF-8"), stations);
		    if (AppLog.logEnabled)
		    	Log.d("NPRStations", "Found " + stations.size() + " entries.");
		} catch (MalformedURLException e) {
			Log.e("NPRStations", "Error buildling URL: " + e.toString());
		} catch (IOException e) {
			Log.e("NPRStations", "IOException during query: " + e.toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		if (comparator != null) {
			Collections.sort(stations, comparator);
		}
		return stations;
	}

	/**
	 * Returns copies of the stations whose frequency contains the given text and whose call sign
	 * equals the given one exactly; an empty filter is ignored. Example: frequency "89" matches
	 * "89.7 MHz" and "89.1 MHz". With both filters empty or stations null the result is an empty
	 * list, not the input.
	 */
	public static List filterStations(List stations,
			                          String frequency,
			                          String callSign) {
		List result = new ArrayList();
		if (stations == null || (TextUtils.isEmpty(frequency) && TextUtils.isEmpty(callSign))) {
			return result;
		}
		int nEntries = stations.size();
		boolean doFreq = !TextUtils.isEmpty(frequency);
		boolean doCallSign = !TextUtils.isEmpty(callSign);
		for (int i = 0; i < nEntries; i++) {
			FccStation station = (FccStation) stations.get(i);
			boolean matches = true;
			if (doFreq) matches = station.frequency.contains(frequency);
			if (matches && doCallSign) matches = station.callsign.equals(callSign);
			if (matches) {
				result.add(new FccStation(station));
			}
		}
		return result;
	}

	/**
	 * Splits the response into lines and each line into pipe-separated fields, appending one
	 * station per usable line. The loop starts at index 1, so the first line is never parsed, and
	 * lines with fewer than 31 fields are skipped.
	 */
	private static void parseRecords(String response, List result) {
		String[] records = response.split("\n");
		for (int i = 1; i < records.length; i++) {
			if (AppLog.logEnabled)
				Log.d("NPRStations", "Parsing FCC data set (" + i + "): " + records[i]);
			String[] fields = records[i].split("\\|");
			if (fields.length < 31) {
				continue;
			}
			FccStation station = new FccStation();
			station.callsign = fields[1].trim();
			// Keeps at most the first two whitespace-separated tokens, e.g. "89.7   MHz" becomes
			// "89.7 MHz".
			String[] freqFields = fields[2].trim().split("\\s+");
			if (freqFields.length > 1) {
				station.frequency = freqFields[0] + " " + freqFields[1];
			} else {
				station.frequency = freqFields[0];
			}
			station.directional = fields[5].trim().equals("DA");
			station.status = fields[9].trim();
			station.location = fields[10].trim() + ", " + fields[11].trim();
			// A power value that does not parse keeps the record but sets power to -1.
			try {
				station.power = Float.parseFloat(fields[14].split(" ")[0]);
			} catch (NumberFormatException e) {
				station.power = -1.0f;
			} catch (ArrayIndexOutOfBoundsException e) {
				station.power = -1.0f;
			}
			// Unlike power, a bad number in any of these fields drops the whole record, so every
			// added station has an id, coordinates, licensee, distance and bearing.
			try {
				station.fccId = Integer.parseInt(fields[18].trim());
				station.latitude =  parseCoordinate(fields[19], fields[20], fields[21], fields[22]);
				station.longitude = parseCoordinate(fields[23], fields[24], fields[25], fields[26]);
				station.licensee = fields[27].trim();
				// Distance and bearing come from the leading token of fields 28 and 30; field 29
				// is not read.
				station.distance = Float.parseFloat(fields[28].trim().split(" ")[0]);
				station.bearing = Float.parseFloat(fields[30].trim().split(" ")[0]);
			} catch (NumberFormatException e) {
				if (AppLog.logEnabled)
					Log.d("NPRStations", "Skipping unparsable FCC record (" + i + ")");
				continue;
			}
			result.add(station);
		}
	}

	/**
	 * Adds one row per station in list order with _id set to the list index, so ids run from 0 to
	 * size-1 and change whenever the list is re-sorted or filtered.
	 */
	public static Cursor toCursor(List data) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (int i = 0; i < data.size(); i++) {
			FccStation station = (FccStation) data.get(i);
			Object[] values = new Object[COLUMNS.length];
			values[0] = i;
			values[1] = station.fccId;
			values[2] = station.callsign;
			values[3] = station.location;
			values[4] = station.frequency;
			values[5] = station.licensee;
			values[6] = station.status;
			values[7] = station.latitude;
			values[8] = station.longitude;
			values[9] = station.power;
			values[10] = station.bearing;
			values[11] = station.distance;
			values[12] = station.directional ? 1 : 0;

			cursor.addRow(values);
		}
		return cursor;
	}
}
