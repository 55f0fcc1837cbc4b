// Stand-in for the FCC query server (/fcc-bin/fmq, /fcc-bin/amq) and the station web service (/v2/stations), answering from stations.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A local HTTP server that the app's fixed URLs reach through the JVM proxy setting (see useAsProxy).
 * Answers are computed from the query point: distance and bearing by great circle.
 */
public class StationServer implements HttpHandler {
	private static final double EARTH_RADIUS_KM = 6371.0;
	/** The station web service lists the stations within this distance of the asked point. */
	private static final double NEAR_KM = 80.0;
	private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
	private static final String HEADER = "|callsign|frequency|service|channel|da|-|-|-|-|status|city|state|country|file"
		+ "|erp|-|-|-|facility|ns|lat_d|lat_m|lat_s|ew|lon_d|lon_m|lon_s|licensee|km|mi|deg|dir|\n";

	/** One line of stations.txt. */
	private static class Entry {
		String call, frequency, city, state, directional, status, facilityId, licensee;
		double latitude, longitude, power;

		boolean fm() {
			return Double.parseDouble(frequency) < 200.0;
		}
	}

	private final List<Entry> stations = new ArrayList<Entry>();
	private final HttpServer server;

	private StationServer() throws IOException {
		InputStream in = StationServer.class.getResourceAsStream("stations.txt");
		if (in == null) throw new IOException("standin/stations.txt is not on the class path");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				Entry e = new Entry();
				e.call = f[0].trim();
				e.frequency = f[1].trim();
				e.city = f[2].trim();
				e.state = f[3].trim();
				e.latitude = Double.parseDouble(f[4].trim());
				e.longitude = Double.parseDouble(f[5].trim());
				e.power = Double.parseDouble(f[6].trim());
				e.directional = f[7].trim();
				e.status = f[8].trim();
				e.facilityId = f[9].trim();
				e.licensee = f[10].trim();
				stations.add(e);
			}
		} finally {
			reader.close();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on a free loopback port. */
	public static StationServer start() throws IOException {
		return new StationServer();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points the JVM's HTTP proxy setting at this server, so the app's fixed URLs reach it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(port()));
	}

	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// Through a proxy the request line holds the absolute URI; getPath() is the path alone.
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		int code = 200;
		String type = "text/plain";
		String body;
		try {
			if (path.equals("/fcc-bin/fmq") || path.equals("/fcc-bin/amq")) {
				body = fccAnswer(path.endsWith("fmq"), parameters(uri.getRawQuery()));
			} else if (path.startsWith("/v2/stations/")) {
				String[] point = path.substring("/v2/stations/".length()).split(",");
				body = stationsAnswer(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
				type = "application/json";
			} else {
				code = 404;
				body = "Not found: " + path + "\n";
			}
		} catch (RuntimeException e) {
			code = 400;
			body = "Bad request: " + e + "\n";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A header line, then one '|'-separated record per station of the band in the frequency range and radius. */
	private String fccAnswer(boolean fm, Map<String, String> q) {
		double freqA = number(q, "freq");
		double freqB = number(q, "fre2");
		double low = Math.min(freqA, freqB) - 0.001;
		double high = Math.max(freqA, freqB) + 0.001;
		double lat = degrees(q, "dlat2", "mlat2", "slat2");
		double lon = degrees(q, "dlon2", "mlon2", "slon2");
		double radius = number(q, "dist");
		List<Entry> found = new ArrayList<Entry>();
		for (Entry e : stations) {
			double freq = Double.parseDouble(e.frequency);
			if (e.fm() == fm && freq >= low && freq <= high && distance(lat, lon, e) <= radius) found.add(e);
		}
		sortByDistance(found, lat, lon);
		StringBuilder out = new StringBuilder(HEADER);
		for (Entry e : found) {
			double km = distance(lat, lon, e);
			double bearing = bearing(lat, lon, e);
			String[] f = new String[32];
			for (int i = 0; i < f.length; i++) f[i] = "-";
			f[0] = "";
			f[1] = e.call;
			f[2] = e.frequency + (fm ? "  MHz" : "  kHz");
			f[3] = fm ? "FM" : "AM";
			f[5] = e.directional;
			f[9] = e.status;
			f[10] = e.city;
			f[11] = e.state;
			// Every record gets the country US here, whatever the station; the FCC query service
			// reports each station's own country, and its listings also cover stations outside the
			// US.
			f[12] = "US";
			f[14] = format("%.1f kW", e.power);
			f[18] = e.facilityId;
			dms(e.latitude, "N", "S", f, 19);
			dms(e.longitude, "E", "W", f, 23);
			f[27] = e.licensee;
			f[28] = format("%.2f km", km);
			f[29] = format("%.2f mi", km / 1.609344);
			f[30] = format("%.1f deg", bearing);
			f[31] = COMPASS[(int) Math.round(bearing / 45.0) % 8];
			for (String field : f) out.append(field).append('|');
			out.append('\n');
		}
		return out.toString();
	}

	/** A JSON array of the stations within NEAR_KM of the point, nearest first. */
	private String stationsAnswer(double lat, double lon) {
		List<Entry> found = new ArrayList<Entry>();
		for (Entry e : stations) {
			if (distance(lat, lon, e) <= NEAR_KM) found.add(e);
		}
		sortByDistance(found, lat, lon);
		StringBuilder out = new StringBuilder("[");
		for (Entry e : found) {
			if (out.length() > 1) out.append(',');
			out.append("{\"frequency\":").append(json(e.frequency))
				.append(",\"call\":").append(json(e.call))
				.append(",\"market_city\":").append(json(e.city))
				.append(",\"market_state\":").append(json(e.state)).append('}');
		}
		return out.append("]\n").toString();
	}

	private static Map<String, String> parameters(String rawQuery) {
		Map<String, String> result = new HashMap<String, String>();
		if (rawQuery == null) return result;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			try {
				result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	private static double number(Map<String, String> q, String name) {
		String value = q.get(name);
		if (value == null) throw new IllegalArgumentException("missing " + name);
		return Double.parseDouble(value.trim());
	}

	/** The sign is carried on the degrees only, e.g. dlat2=-33, mlat2=52, slat2=7.68. */
	private static double degrees(Map<String, String> q, String d, String m, String s) {
		double value = Math.abs(number(q, d)) + number(q, m) / 60.0 + number(q, s) / 3600.0;
		return q.get(d).trim().startsWith("-") ? -value : value;
	}

	/** Writes hemisphere, degrees, minutes and seconds into f[at..at+3]. */
	private static void dms(double value, String positive, String negative, String[] f, int at) {
		long tenths = Math.round(Math.abs(value) * 36000.0);
		f[at] = value < 0 ? negative : positive;
		f[at + 1] = Long.toString(tenths / 36000);
		f[at + 2] = Long.toString(tenths % 36000 / 600);
		f[at + 3] = format("%.1f", (tenths % 600) / 10.0);
	}

	private static double distance(double lat, double lon, Entry e) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(e.latitude);
		double dp = p2 - p1, dl = Math.toRadians(e.longitude - lon);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Initial bearing from the point to the station, 0 to 360 degrees clockwise from north. */
	private static double bearing(double lat, double lon, Entry e) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(e.latitude);
		double dl = Math.toRadians(e.longitude - lon);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
	}

	private static void sortByDistance(List<Entry> list, final double lat, final double lon) {
		Collections.sort(list, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
			}
		});
	}

	private static String format(String pattern, double value) {
		return String.format(Locale.US, pattern, value);
	}

	private static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
