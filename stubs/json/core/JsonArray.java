// Stand-in for the JSON library's array (json.core.JsonArray); hands on to org.json.
package json.core;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArray {
	private final JSONArray array;

	public JsonArray(String text) throws JsonException {
		try {
			array = new JSONArray(text);
		}
		catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int length() {
		return array.length();
	}

	public JsonObject getJsonObject(int index) throws JsonException {
		try {
			return new JsonObject(array.getJSONObject(index));
		}
		catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
