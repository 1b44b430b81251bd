/*
 * Implements the user and group management MBean for a database-backed authenticator by passing
 * every user and group operation through retry(), which borrows a delegate from a DelegatePool,
 * runs one of the static Action objects on it and returns the delegate afterwards. The pool is set
 * up lazily on the first retry() call, and the same call sizes the retry limit from the MBean's
 * pool size. A call whose delegate is invalid or throws SQLException discards that delegate and
 * tries again with another, until the limit is reached. The list methods register the name cursors
 * they get back in the cursors table, and the advance, haveCurrent, getCurrentName and close
 * methods look them up there by name until close removes them.
 */
package com.bea.p13n.security.providers.authentication;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.management.MBeanException;
import javax.management.modelmbean.RequiredModelMBean;

import weblogic.logging.NonCatalogLogger;
import weblogic.management.commo.CommoMBeanInstance;
import weblogic.management.security.authentication.AuthenticatorImpl;
import weblogic.management.utils.AlreadyExistsException;
import weblogic.management.utils.InvalidCursorException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;

public class RDBMSAuthenticatorImpl
    extends AuthenticatorImpl
    implements Serializable {

    /**
     * Fixed serialization version for this Serializable class, so streams written by a build with
     * this value keep matching it.
     */
    static final long serialVersionUID = 1L;

    /**
     * Stays null until initDelegatePool() has set the pool up.
     */
    private DelegatePool delegatePool = null;
    /**
     * Cached copy of the MBean's debug attribute, read by isDebug() on first use and not read
     * again once debugSet is true.
     */
    private boolean debug = false;
    /**
     * Becomes true only after a successful read of the proxy, so if the read throws MBeanException
     * the next isDebug() call tries again and debug stays false meanwhile.
     */
    private boolean debugSet = false;
    /**
     * Starting limit for retry(), replaced by initDelegatePool() with pool size + 2; because
     * retry() always calls initDelegatePool() first, a successful set-up always replaces it before
     * the loop uses it.
     */
    private int maxDelegateTries = 10;

    /**
     * Holds the message keys that logDebug() formats and the error text retry() puts in its
     * MBeanException; ResourceBundle.getBundle throws MissingResourceException if no bundle of
     * this name is found, so construction fails then.
     */
    protected final ResourceBundle bundle =
	ResourceBundle.getBundle("RDBMSAuthenticator");
    /**
     * Maps a cursor name to its RDBMSNameCursor; the list methods add entries and only close()
     * removes them, so a caller that never closes a cursor leaves its entry here.
     */
    protected final Hashtable cursors = new Hashtable();
    protected NonCatalogLogger logger = new NonCatalogLogger("RDBMSAuthenticator");

    public RDBMSAuthenticatorImpl(RequiredModelMBean mbean) throws MBeanException {

	super(mbean);
    }

    public RDBMSAuthenticatorImpl(CommoMBeanInstance mbi)
	throws MBeanException {

	super(mbi);
    }

    /**
     * Reads the debug flag through the MBean proxy at most once per instance, so a later change to
     * the MBean's Debug attribute is not seen by this object.
     */
    private boolean isDebug() {

	if (!debugSet) {
	    try {
		debug = ((RDBMSAuthenticatorMBean) getProxy()).isDebug();
		debugSet = true;
	    } catch (MBeanException me) {
		// Ignore failure
	    }
	}
	return (debug);
    }

    // "logDebug" calls that only do work on their string args when debugging
    private void logDebug(String a) {
	if ( isDebug() ) logger.debug(bundle.getString(a));
    }
    private void logDebug(String a, Throwable e) {
	if ( isDebug() ) logger.debug(bundle.getString(a), e);
    }
    private void logDebug(String a, String b, int c) {
	// The int is boxed so MessageFormat can fill the numbered placeholders in the bundle text in
	// argument order.
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), b, new Integer(c)));
    }
    private void logDebug(String a, String b, String c, boolean d) {
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), b, c, new Boolean(d)));
    }
    private void logDebug(String a, String b, String c, int d) {
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), b, c, new Integer(d)));
    }
    private void logDebug(String a, String b, String c) {
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), b, c));
    }
    private void logDebug(String a, int b) {
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), new Integer(b)));
    }
    private void logDebug(String a, int b, Throwable e) {
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), new Integer(b)), e);
    }
    private void logDebug(String a, Object b) {
	if ( isDebug() ) logger.debug(MessageFormat.format(bundle.getString(a), b));
    }

    /**
     * Synchronized so two threads making their first call at once cannot both find delegatePool
     * null and set up the pool twice for this instance.
     */
    private synchronized void initDelegatePool()
	throws MBeanException {

	if (delegatePool == null) {

	    RDBMSAuthenticatorMBean rdbmsMBean =
		(RDBMSAuthenticatorMBean) getProxy();
	    // intValue() throws NullPointerException if the MBean reports no pool size, and
	    // initDelegatePool() then fails before any pool is kept.
	    int delegatePoolSize = rdbmsMBean.getDelegatePoolSize().intValue();
	    logDebug("authenticator.debug.initDelegatePool", delegatePoolSize);
	    // The pool is looked up by the MBean's string form.
	    // The pool is kept only once setUp has succeeded, so a failed set-up is tried again.
	    DelegatePool pool = DelegatePool.getInstance(rdbmsMBean.toString());
		pool.setUp(new RDBMSAtnDelegate.DelegateFactory(rdbmsMBean),
		    delegatePoolSize);
	    delegatePool = pool;

	    // Real max number of tries is going to be delegate pool size
	    // + 1 because an exception indicating a problem could occur
	    // because all of the connections in the DelegatePool are
	    // stale.  We artifically allow for another retry to make
	    // sure that the retries don't time-out just because we have
	    // happen to have too many stale connections.
	    maxDelegateTries = delegatePoolSize + 2;
	}
    }

    /**
     * Turns any exception from the pool into a null result, which retry() counts as a failed
     * attempt instead of passing the exception on; it needs initDelegatePool() to have run, since
     * delegatePool is used directly.
     */
    private RDBMSAtnDelegate getDelegate() {

	RDBMSAtnDelegate delegate = null;

	try {
	    delegate = (RDBMSAtnDelegate) delegatePool.getDelegate();
	} catch (Exception ex) {
	    logDebug("authenticator.debug.getDelegate", ex);
	    delegate = null;
	}
	return (delegate);
    }

    /**
     * Accepts null so the finally block in retry() can call it unconditionally after a delegate
     * has been removed and its variable cleared.
     */
    private void returnDelegate(RDBMSAtnDelegate delegate) {

	if (delegate != null) {
	    delegatePool.returnDelegate(delegate);
	}
    }

    /**
     * A failure to remove is only logged, so retry() carries on to its next attempt either way.
     */
    private void removeDelegate(RDBMSAtnDelegate delegate) {

	try {
	    delegatePool.removeDelegate(delegate);
	} catch (Exception ex) {
	    logDebug("authenticator.debug.removeDelegate", ex);
	}
    }

    /**
     * Any checked NotFound, InvalidParameter or AlreadyExists exception is reported as false,
     * while an MBeanException from exhausted retries reaches the caller.
     */
    public boolean authUserPassword(String user, String password)
	throws MBeanException {

	try {
	    // retry() declares all three checked management exceptions, so each caller catches the
	    // ones it does not itself declare and lets its own declared ones pass through.
	    return ((Boolean) retry(authUserPasswordAction, user, password, null)).booleanValue();
	} catch (NotFoundException nfe) {
	} catch (InvalidParameterException ipe) {
	} catch (AlreadyExistsException aee) {
	}

	return (false);
    }

    /**
     * Each Action is a stateless static object shared by all instances; it maps the generic a1,
     * a2, a3 slots onto one delegate call and boxes a primitive result so retry() can return it as
     * Object.
     */
    private static final Action authUserPasswordAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws SQLException {

	    return (new Boolean(delegate.authUserPassword(a1, a2)));
	}
    };

    /**
     * An unknown name throws InvalidCursorException and leaves the table unchanged; a known cursor
     * moves on but stays registered.
     */
    public void advance(String cursor) throws InvalidCursorException {

	logDebug("authenticator.debug.advance", cursor);

	if (!cursors.containsKey(cursor)) {
	    throw new InvalidCursorException(cursor);
	}

	((RDBMSNameCursor) cursors.get(cursor)).advance();
    }

    /**
     * The cursor is closed first and then dropped from the table, so a second close() with the
     * same name throws InvalidCursorException.
     */
    public void close(String cursor) throws InvalidCursorException {

	logDebug("authenticator.debug.close", cursor);

	if (!cursors.containsKey(cursor)) {
	    throw new InvalidCursorException(cursor);
	}

	((RDBMSNameCursor) cursors.get(cursor)).close();
	cursors.remove(cursor);
    }

    public boolean haveCurrent(String cursor) throws InvalidCursorException {

	logDebug("authenticator.debug.haveCurrent", cursor);
	// Logs the whole cursor table, which is only turned into text when debugging is on.
	logDebug("authenticator.debug.haveCurrent.cursorList", cursors);

	if (!cursors.containsKey(cursor)) {
	    logDebug("authenticator.debug.haveCurrent.notFound", cursor);
	    throw new InvalidCursorException(cursor);
	}

	return (((RDBMSNameCursor) cursors.get(cursor)).haveCurrent());
    }

    public String getCurrentName(String cursor) throws InvalidCursorException {

	logDebug("authenticator.debug.getCurrentName", cursor);

	if (!cursors.containsKey(cursor)) {
	    logDebug("authenticator.debug.getCurrentName.notFound", cursor);
	    throw new InvalidCursorException(cursor);
	}

	return (((RDBMSNameCursor) cursors.get(cursor)).getCurrentName());
    }

    /**
     * NotFoundException from the delegate reaches the caller, while the other two exceptions
     * retry() declares are caught because this method does not declare them.
     */
    public void removeUser(String user)
	throws MBeanException, NotFoundException {

	logDebug("authenticator.debug.removeUser", user);

	try {
	    retry(removeUserAction, user, null, null);
	} catch (InvalidParameterException ipe) {
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action removeUserAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, SQLException {

	    delegate.removeUser(a1);
	    return (null);
	}
    };

    /**
     * The new password travels in the Object slot a3 and the Action casts it back to String.
     */
    public void changeUserPassword(String user, String oldpwd, String newpwd)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.changeUserPassword", user);

	try {
	    retry(changeUserPasswordAction, user, oldpwd, newpwd);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action changeUserPasswordAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.changeUserPassword(a1, a2, (String) a3);
	    return (null);
	}
    };

    public void resetUserPassword(String user, String newpwd)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.resetUserPassword", user);

	try {
	    retry(resetUserPasswordAction, user, newpwd, null);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action resetUserPasswordAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.resetUserPassword(a1, a2);
	    return (null);
	}
    };

    public String getUserDescription(String caller)
	throws MBeanException, NotFoundException, InvalidParameterException {

	try {
	    return ((String) retry(getUserDescriptionAction,
		caller, null, null));
	} catch (AlreadyExistsException aee) {
	}

	return (null);
    }

    private static final Action getUserDescriptionAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    return (delegate.getUserDescription(a1));
	}
    };

    /**
     * The maximum count is boxed into a3; the returned cursor is stored under its own name and
     * that name is what the caller passes to advance, haveCurrent, getCurrentName and close.
     */
    public String listUsers(String usernameExpr, int maxElements)
	throws MBeanException, InvalidParameterException {

	logDebug("authenticator.debug.listUsers", usernameExpr, maxElements);

	RDBMSNameCursor cursor = null;

	try {
	    cursor = (RDBMSNameCursor) retry(listUsersAction,
		usernameExpr, null, new Integer(maxElements));
	} catch (NotFoundException nfe) {
	} catch (AlreadyExistsException aee) {
	}

	logDebug("authenticator.debug.addingNewCursor", cursor.getCursorName());
	// Registering the cursor is what lets the cursor methods find it later; an entry with the same
	// name would be replaced by this put.
	cursors.put(cursor.getCursorName(), cursor);
	return (cursor.getCursorName());
    }

    private static final Action listUsersAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws InvalidParameterException, SQLException {

	    return (delegate.listUsers(a1, (Integer) a3));
	}
    };

    public boolean userExists(String username)
	throws MBeanException, InvalidParameterException {

	logDebug("authenticator.debug.userExists", username);

	try {
	    return ((Boolean) retry(userExistsAction, username, null, null)).booleanValue();
	} catch (NotFoundException nfe) {
	} catch (AlreadyExistsException aee) {
	}

	return (false);
    }

    private static final Action userExistsAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws InvalidParameterException, SQLException {

	    return (new Boolean(delegate.userExists(a1)));
	}
    };

    public void createUser(String username, String pwd, String description)
	throws MBeanException, InvalidParameterException, AlreadyExistsException {

	logDebug("authenticator.debug.createUser", username);

	try {
	    retry(createUserAction, username, pwd, description);
	} catch (NotFoundException nfe) {
	}
    }

    private static final Action createUserAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws InvalidParameterException, AlreadyExistsException, SQLException {

	    delegate.createUser(a1, a2, (String) a3);
	    return (null);
	}
    };

    public void setUserDescription(String user, String description)
	throws MBeanException, NotFoundException, InvalidParameterException {

	try {
	    retry(setUserDescriptionAction, user, description, null);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action setUserDescriptionAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.setUserDescription(a1, a2);
	    return (null);
	}
    };

    public void removeGroup(String group)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.removeGroup", group);

	try {
	    retry(removeGroupAction, group, null, null);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action removeGroupAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.removeGroup(a1);
	    return (null);
	}
    };

    public String getGroupDescription(String group)
	throws MBeanException, NotFoundException, InvalidParameterException {

	try {
	    return ((String) retry(getGroupDescriptionAction, group, null, null));
	} catch (AlreadyExistsException aee) {
	}

	return (null);
    }

    private static final Action getGroupDescriptionAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    return (delegate.getGroupDescription(a1));
	}
    };

    public boolean groupExists(String group)
	throws MBeanException, InvalidParameterException {

	logDebug("authenticator.debug.groupExists", group);

	try {
	    return ((Boolean) retry(groupExistsAction, group, null, null)).booleanValue();
	} catch (NotFoundException nfe) {
	} catch (AlreadyExistsException aee) {
	}

	return (false);
    }

    private static final Action groupExistsAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws InvalidParameterException, SQLException {

	    return (new Boolean(delegate.groupExists(a1)));
	}
    };

    /**
     * The recursive flag is boxed as a Boolean in a3 and unboxed again inside isMemberAction.
     */
    public boolean isMember (String group, String member, boolean recursive)
	throws MBeanException, NotFoundException, InvalidParameterException {
	logDebug("authenticator.debug.isMember", group, member, recursive);

	try {
	    return ((Boolean) retry(isMemberAction, group, member, new Boolean(recursive))).booleanValue();
	} catch (AlreadyExistsException aae) {
	}

	return (false);
    }

    private static final Action isMemberAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    return (new Boolean(delegate.isMember(a1, a2, ((Boolean) a3).booleanValue())));
	}
    };

    public String listGroups(String groupNameExpr, int maxElements)
	throws MBeanException, InvalidParameterException {

	logDebug("authenticator.debug.listGroups", groupNameExpr, maxElements);

	RDBMSNameCursor cursor = null;

	try {
	    cursor = (RDBMSNameCursor) retry(listGroupsAction, groupNameExpr, null,
		new Integer(maxElements));
	} catch (NotFoundException nfe) {
	} catch (AlreadyExistsException aee) {
	}

	logDebug("authenticator.debug.addingNewCursor", cursor.getCursorName());
	cursors.put(cursor.getCursorName(), cursor);
	return (cursor.getCursorName());
    }

    private static final Action listGroupsAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws InvalidParameterException, SQLException {

	    return (delegate.listGroups(a1, (Integer) a3));
	}
    };

    public void addMemberToGroup(String group, String member)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.addMemberToGroup", group, member);

	try {
	    retry(addMemberToGroupAction, group, member, null);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action addMemberToGroupAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.addMemberToGroup(a1, a2);
	    return (null);
	}
    };

    public void createGroup(String group, String description)
	throws MBeanException, AlreadyExistsException, InvalidParameterException {

	logDebug("authenticator.debug.createGroup", group);

	try {
	    retry(createGroupAction, group, description, null);
	} catch (NotFoundException nfe) {
	}
    }

    private static final Action createGroupAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws AlreadyExistsException, InvalidParameterException, SQLException {

	    delegate.createGroup(a1, a2);
	    return (null);
	}
    };

    public void removeMemberFromGroup(String group, String member)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.removeMemberFromGroup", group, member);

	try {
	    retry(removeMemberFromGroupAction, group, member, null);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action removeMemberFromGroupAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.removeMemberFromGroup(a1, a2);
	    return (null);
	}
    };

    public void setGroupDescription(String group, String description)
	throws MBeanException, NotFoundException, InvalidParameterException {

	try {
	    retry(setGroupDescriptionAction, group, description, null);
	} catch (AlreadyExistsException aee) {
	}
    }

    private static final Action setGroupDescriptionAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    delegate.setGroupDescription(a1, a2);
	    return (null);
	}
    };

    /**
     * Uses all three argument slots: the group in a1, the member pattern in a2 and the boxed
     * maximum count in a3.
     */
    public String listGroupMembers(String group, String memberExpr, int maxElements)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.listGroupMembers", group, memberExpr, maxElements);

	RDBMSNameCursor cursor = null;

	try {
	    cursor = (RDBMSNameCursor) retry(listGroupMembersAction, group, memberExpr,
		new Integer(maxElements));
	} catch (AlreadyExistsException aee) {
	}

	logDebug("authenticator.debug.addingNewCursor", cursor.getCursorName());
	cursors.put(cursor.getCursorName(), cursor);
	return (cursor.getCursorName());
    }

    private static final Action listGroupMembersAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    return (delegate.listGroupMembers(a1, a2, (Integer) a3));
	}
    };

    /**
     * Unlike the other list methods no count is passed, so a3 is null and listMemberGroupsAction
     * never reads it.
     */
    public String listMemberGroups(String member)
	throws MBeanException, NotFoundException, InvalidParameterException {

	logDebug("authenticator.debug.listMemberGroups", member);

	RDBMSNameCursor cursor = null;

	try {
	    cursor = (RDBMSNameCursor) retry(listMemberGroupsAction, member, null, null);
	} catch (AlreadyExistsException aee) {
	}

	logDebug("authenticator.debug.addingNewCursor", cursor.getCursorName());
	cursors.put(cursor.getCursorName(), cursor);
	return (cursor.getCursorName());
    }

    private static final Action listMemberGroupsAction = new Action() {
	public Object run(RDBMSAtnDelegate delegate, String a1, String a2,
	    Object a3)
	    throws NotFoundException, InvalidParameterException, SQLException {

	    return (delegate.listMemberGroups(a1));
	}
    };

    /**
     * Each pass borrows one delegate and ends in one of three ways: an invalid delegate is
     * removed, an SQLException removes the delegate and remembers the error, or the action
     * completes and the loop stops. A NotFound, InvalidParameter or AlreadyExists exception from
     * the action leaves the method at once, after the finally block has returned the delegate to
     * the pool, so these are never retried.
     */
    private Object retry (Action action, String a1, String a2, Object a3)
	throws NotFoundException, InvalidParameterException, AlreadyExistsException,
	MBeanException {

	RDBMSAtnDelegate delegate;
	Object result = null;
	int attempts = 0;

	// If we get an exception that signals a stale connection,
	// we want to retry until we either run out of delegates
	// in the pool or we get a result
	SQLException lastException = null;

	// Runs before the loop so maxDelegateTries already holds pool size + 2 when the loop condition
	// is first tested.
	initDelegatePool();
	do {
	    delegate = getDelegate();
	    if (delegate != null) {
		// An invalid delegate is removed rather than returned, so the next pass cannot get the
		// same one back.
		if (!delegate.isValid()) {
		    logDebug("autheiticator.debug.retry.invalidDelegate");
		    removeDelegate(delegate);
		    delegate = null;
		} else {
		    try {
			result = action.run(delegate, a1, a2, a3);
		    } catch (SQLException ex) {
			logDebug("authenticator.debug.retry.sqlException", ex);
			lastException = ex;
			removeDelegate(delegate);
			// Clearing the variable keeps the finally block from returning the removed delegate
			// and makes the check below count this pass as failed.
			delegate = null;
		    } finally {
			// Returns the delegate both after success and when the action throws a non-SQL checked
			// exception, so those outcomes do not take delegates out of the pool.
			returnDelegate(delegate);
		    }
		}
	    }
	    // A non-null delegate here means the action ran to the end, so result holds its answer,
	    // which may itself be null for the void operations.
	    if (delegate != null) {
		break;
	    }
	    attempts++;
	} while (attempts < maxDelegateTries);

	// The count reaches the limit only when every pass failed; with a pool size of 5, seven failed
	// passes lead here, and lastException is null if none of them was an SQLException.
	if (attempts == maxDelegateTries) {
	    logDebug("authenticator.debug.retry.maxTries", maxDelegateTries,
		     lastException);
	    throw new MBeanException(lastException, bundle.getString("authenticator.errorGettingDelegate"));
	}

	return (result);
    }

    /**
     * The three slots are shared by all operations: a1 and a2 carry names or passwords, and a3 is
     * an Object so it can carry an Integer count, a Boolean flag or a third String.
     */
    private static interface Action {

	public Object run (RDBMSAtnDelegate delegate, String a1, String a2, Object a3)
	    throws NotFoundException, InvalidParameterException,
	    AlreadyExistsException, SQLException;
    }
}
