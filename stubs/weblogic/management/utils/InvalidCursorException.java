// Stand-in for the application server's management API.
package weblogic.management.utils;

public class InvalidCursorException extends Exception {
    public InvalidCursorException(String message) {
        super(message);
    }
}
