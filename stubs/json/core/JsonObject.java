// Stand-in for the JSON library's object (json.core.JsonObject); hands on to org.json.
package json.core;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {
	private final JSONObject object;

	public JsonObject(String text) throws JsonException {
		try {
			object = new JSONObject(text);
		}
		catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	JsonObject(JSONObject object) {
		this.object = object;
	}

	public String getString(String name) throws JsonException {
		try {
			return object.getString(name);
		}
		catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
