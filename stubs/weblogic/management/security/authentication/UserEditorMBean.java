// Stand-in for the application server's management API: the user operations, and the name cursors
// that its list operations answer, as the server calls them on a provider's bean.
package weblogic.management.security.authentication;

import weblogic.management.utils.AlreadyExistsException;
import weblogic.management.utils.InvalidCursorException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;

public interface UserEditorMBean {
    void createUser(String username, String password, String description)
        throws InvalidParameterException, AlreadyExistsException;

    void removeUser(String username) throws InvalidParameterException, NotFoundException;

    void changeUserPassword(String username, String oldPassword, String newPassword)
        throws InvalidParameterException, NotFoundException;

    void resetUserPassword(String username, String password)
        throws InvalidParameterException, NotFoundException;

    boolean userExists(String username) throws InvalidParameterException;

    String listUsers(String regex, int limit) throws InvalidParameterException;

    String getUserDescription(String username) throws InvalidParameterException, NotFoundException;

    void setUserDescription(String username, String description)
        throws InvalidParameterException, NotFoundException;

    boolean haveCurrent(String cursor) throws InvalidCursorException;

    String getCurrentName(String cursor) throws InvalidCursorException;

    void advance(String cursor) throws InvalidCursorException;

    void close(String cursor) throws InvalidCursorException;
}
