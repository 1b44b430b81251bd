// Stand-in for the application server's management API: lists a group's members.
package weblogic.management.security.authentication;

import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;

public interface GroupMemberListerMBean {
    String listGroupMembers(String groupName, String memberNameWildcard, int limit)
        throws InvalidParameterException, NotFoundException;
}
