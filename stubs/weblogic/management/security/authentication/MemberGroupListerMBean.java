// Stand-in for the application server's management API: lists the groups that hold a member.
package weblogic.management.security.authentication;

import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;

public interface MemberGroupListerMBean {
    String listMemberGroups(String memberName) throws InvalidParameterException, NotFoundException;
}
