/*
 * Wraps errors or messages in unchecked RuntimeExceptions whose message starts with the
 * CYLELIN-ERROR marker, keeping any cause.
 */
package cylelin.util;

public class ExceptionHelper {

    public static RuntimeException wrapException(Exception e) {
    	return new RuntimeException("CYLELIN-ERROR", e);
    }

    public static RuntimeException wrapException(String message) {
    	return new RuntimeException("CYLELIN-ERROR: " + message);
    }

    public static RuntimeException wrapException(String message, Exception e) {
    	return new RuntimeException("CYLELIN-ERROR: " + message, e);
    }
}
