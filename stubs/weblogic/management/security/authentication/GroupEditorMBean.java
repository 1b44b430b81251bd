// Stand-in for the application server's management API: the group operations as the server calls
// them on a provider's bean.
package weblogic.management.security.authentication;

import weblogic.management.utils.AlreadyExistsException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;

public interface GroupEditorMBean {
    void createGroup(String groupName, String description)
        throws InvalidParameterException, AlreadyExistsException;

    void removeGroup(String groupName) throws InvalidParameterException, NotFoundException;

    boolean groupExists(String groupName) throws InvalidParameterException;

    String listGroups(String regex, int limit) throws InvalidParameterException;

    void addMemberToGroup(String groupName, String member)
        throws InvalidParameterException, NotFoundException;

    void removeMemberFromGroup(String groupName, String member)
        throws InvalidParameterException, NotFoundException;

    boolean isMember(String groupName, String member, boolean recursive)
        throws NotFoundException, InvalidParameterException;

    String getGroupDescription(String groupName) throws InvalidParameterException, NotFoundException;

    void setGroupDescription(String groupName, String description)
        throws InvalidParameterException, NotFoundException;
}
