// Stand-in for the JSON library's parse error (json.core.JsonException).
package json.core;

public class JsonException extends Exception {
	JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
