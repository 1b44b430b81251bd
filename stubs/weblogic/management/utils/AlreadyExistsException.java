// Stand-in for the application server's management API.
package weblogic.management.utils;

public class AlreadyExistsException extends Exception {
    public AlreadyExistsException(String message) {
        super(message);
    }
}
