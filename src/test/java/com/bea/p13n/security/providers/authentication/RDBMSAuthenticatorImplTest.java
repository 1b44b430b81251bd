/*
 * Drives the administrator operations of one bean bound to the admin H2 database with a pool of
 * three delegates, and checks both the results and the rows left behind. The tests share that bean
 * and database, so each one uses its own user and group names. walk reads names while haveCurrent
 * holds, advances after each, and always closes the cursor. The last test builds its own
 * single-delegate bean to watch a broken connection being replaced and a broken schema ending the
 * retries.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.management.MBeanException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.management.utils.AlreadyExistsException;
import weblogic.management.utils.InvalidCursorException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;

/**
 * The administrator's operations on the bean, through its customizer, the retry loop,
 * the delegate pool and the database.
 */
class RDBMSAuthenticatorImplTest extends DatabaseTestSupport {

    private static RDBMSAuthenticatorMBeanImpl bean;

    @BeforeAll
    static void createBean() {
        // JUnit runs the inherited licence hook before this one, so the bean is built with the
        // flag already on.
        bean = bean("admin", "3");
    }

    private static String storedPassword(String user) throws Exception {
        try (Connection connection = DriverManager.getConnection(url("admin"), "sa", "sa");
             ResultSet rs = connection.createStatement().executeQuery("SELECT PASSWORD FROM RDBMS_USERS WHERE NAME = '" + user + "'")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static String md5(String password) throws Exception {
        // Reproduces the stored form: the Base64 text of the MD5 digest of the password's bytes in
        // the platform charset.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(password.getBytes()));
    }

    /** Walks the cursor as an administration console does. */
    static List<String> walk(RDBMSAuthenticatorMBeanImpl bean, String cursor) throws Exception {
        List<String> names = new ArrayList<>();
        while (bean.haveCurrent(cursor)) {
            names.add(bean.getCurrentName(cursor));
            bean.advance(cursor);
        }
        // A cursor id that has been closed later raises InvalidCursorException, as
        // listingWithCursors shows.
        bean.close(cursor);
        return names;
    }

    @Test
    void userAdministration() throws Exception {
        // The description argument is accepted, but descriptions read back empty, as
        // groupAdministration shows.
        bean.createUser("carol", "password1", "ignored");
        assertTrue(bean.userExists("carol"));
        assertFalse(bean.userExists("nobody"));
        assertEquals(md5("password1"), storedPassword("carol"));

        bean.createGroup("carolgroup", null);
        assertThrows(InvalidParameterException.class, () -> bean.createUser("", "password1", null));
        assertThrows(AlreadyExistsException.class, () -> bean.createUser("carol", "password1", null));
        // Users and groups share one name space, so a name held by a group cannot be taken by a
        // user, and the reverse.
        assertThrows(AlreadyExistsException.class, () -> bean.createUser("carolgroup", "password1", null));
        // short has five characters, under the minimum of six the bean was bound with.
        assertThrows(InvalidParameterException.class, () -> bean.createUser("dave", "short", null));

        // changeUserPassword checks the old password first; resetUserPassword needs no old
        // password, but the user must exist.
        assertThrows(InvalidParameterException.class, () -> bean.changeUserPassword("carol", "wrong-one", "password2"));
        bean.changeUserPassword("carol", "password1", "password2");
        assertEquals(md5("password2"), storedPassword("carol"));
        bean.resetUserPassword("carol", "password3");
        assertEquals(md5("password3"), storedPassword("carol"));
        assertThrows(NotFoundException.class, () -> bean.resetUserPassword("nobody", "password3"));

        bean.addMemberToGroup("carolgroup", "carol");
        bean.removeUser("carol");
        assertFalse(bean.userExists("carol"));
        // Removing the user also drops its group membership, so the group lists no members.
        assertEquals(List.of(), walk(bean, bean.listGroupMembers("carolgroup", "*", 10)));
        assertThrows(NotFoundException.class, () -> bean.removeUser("carol"));
    }

    @Test
    void groupAdministration() throws Exception {
        bean.createUser("erin", "password1", null);
        bean.createGroup("inner", null);
        bean.createGroup("outer", null);
        assertThrows(AlreadyExistsException.class, () -> bean.createGroup("inner", null));
        assertThrows(AlreadyExistsException.class, () -> bean.createGroup("erin", null));
        assertTrue(bean.groupExists("inner"));
        // everyone and users count as existing groups even though this test never created them.
        assertTrue(bean.groupExists("everyone"));
        assertTrue(bean.groupExists("users"));
        assertFalse(bean.groupExists("nogroup"));

        bean.addMemberToGroup("inner", "erin");
        bean.addMemberToGroup("outer", "inner");
        // A group may not contain itself or the group that contains it, so once outer holds inner,
        // adding outer to inner is refused.
        assertThrows(InvalidParameterException.class, () -> bean.addMemberToGroup("inner", "inner"));
        assertThrows(InvalidParameterException.class, () -> bean.addMemberToGroup("inner", "outer"));
        assertTrue(bean.isMember("inner", "erin", false));
        assertFalse(bean.isMember("outer", "erin", false));
        // The third argument turns on the recursive search; the user belongs to outer only through
        // inner.
        assertTrue(bean.isMember("outer", "erin", true));
        assertTrue(bean.isMember("outer", "inner", false));
        // Asking about an unknown member throws an exception instead of answering false.
        assertThrows(NotFoundException.class, () -> bean.isMember("outer", "nobody", true));

        bean.removeMemberFromGroup("inner", "erin");
        assertFalse(bean.isMember("outer", "erin", true));
        bean.removeGroup("inner");
        assertFalse(bean.groupExists("inner"));
        // Removing inner also removes it from outer's members.
        assertEquals(List.of(), walk(bean, bean.listGroupMembers("outer", null, 10)));

        assertEquals("", bean.getGroupDescription("outer"));
        bean.setUserDescription("erin", "kept nowhere");
        assertEquals("", bean.getUserDescription("erin"));
    }

    @Test
    void listingWithCursors() throws Exception {
        for (String user : new String[] {"list1", "list2", "list3", "other"}) {
            bean.createUser(user, "password1", null);
        }
        bean.createGroup("listgroup", null);
        bean.createGroup("listsub", null);
        bean.addMemberToGroup("listgroup", "list2");
        bean.addMemberToGroup("listgroup", "list1");
        bean.addMemberToGroup("listgroup", "listsub");
        bean.addMemberToGroup("listsub", "list1");

        // Users come back sorted by name, the maximum caps the count, and a maximum of 0 gives
        // none.
        assertEquals(List.of("list1", "list2", "list3"), walk(bean, bean.listUsers("list*", 10)));
        assertEquals(List.of("list1", "list2"), walk(bean, bean.listUsers("list*", 2)));
        assertEquals(List.of(), walk(bean, bean.listUsers("list*", 0)));
        assertEquals(List.of("listgroup", "listsub"), walk(bean, bean.listGroups("list*", 10)));
        // Members list subgroups before users, each part sorted, so listsub comes before list1 and
        // list2 whatever the order of adding; the cap of 2 counts across both parts.
        assertEquals(List.of("listsub", "list1", "list2"), walk(bean, bean.listGroupMembers("listgroup", "*", 10)));
        assertEquals(List.of("listsub", "list1"), walk(bean, bean.listGroupMembers("listgroup", "*", 2)));
        assertEquals(List.of("list2"), walk(bean, bean.listGroupMembers("listgroup", "*2", 10)));
        // Only direct groups are listed: list1 was added to both groups, while listsub belongs
        // only to listgroup.
        assertEquals(List.of("listgroup", "listsub"), walk(bean, bean.listMemberGroups("list1")));
        assertEquals(List.of("listgroup"), walk(bean, bean.listMemberGroups("listsub")));

        String cursor = bean.listUsers("*", 10);
        bean.close(cursor);
        assertThrows(InvalidCursorException.class, () -> bean.haveCurrent(cursor));
        assertThrows(InvalidCursorException.class, () -> bean.advance("no-such-cursor"));
    }

    @Test
    void aStaleDelegateIsReplacedAndFailingOnEveryDelegateEnds() throws Exception {
        RDBMSAuthenticatorMBeanImpl stale = bean("stale", "1");
        stale.createUser("frank", "password1", null);
        DelegatePool pool = DelegatePool.getInstance(stale.toString());
        RDBMSAtnDelegate delegate = (RDBMSAtnDelegate) pool.getDelegate();
        // The delegate's connection is closed behind the pool's back, so the next operation fails
        // on it; the retry then gets a working delegate and the read succeeds.
        delegate.conn.close();
        pool.returnDelegate(delegate);
        assertTrue(stale.userExists("frank"));

        // Renaming the NAME column breaks every delegate alike, so no retry can succeed.
        execute("stale", "ALTER TABLE RDBMS_USERS ALTER COLUMN NAME RENAME TO LOGIN");
        UndeclaredThrowableException e = assertThrows(UndeclaredThrowableException.class, () -> stale.userExists("frank"));
        // The SQLException reaches the caller as the target of an MBeanException inside an
        // UndeclaredThrowableException.
        assertInstanceOf(SQLException.class, ((MBeanException) e.getCause()).getTargetException());
    }
}
