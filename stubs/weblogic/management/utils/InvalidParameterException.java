// Stand-in for the application server's management API.
package weblogic.management.utils;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
