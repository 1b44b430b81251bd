/*
 * Stores users, groups and group-in-group links in a relational database for an authentication
 * provider. All work runs over one JDBC connection with auto-commit off and a fixed set of
 * prepared statements, each loaded once by key from an SQL bundle. Every public operation binds
 * parameters on these shared statements and runs them, then ends with a commit, or with a rollback
 * when a write fails with an SQLException. Passwords are kept only as the Base64 text of their MD5
 * digest and are compared in that form. New IDs come from two sequencers on the same connection,
 * and the nested factory opens and closes whole delegates.
 */
package com.bea.p13n.security.providers.authentication;

import com.bea.p13n.license.LicenseHelper;
import com.bea.p13n.util.debug.Debug;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import weblogic.logging.NonCatalogLogger;
import weblogic.management.utils.AlreadyExistsException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;
import weblogic.utils.encoders.BASE64Encoder;

/**
 * One instance owns one connection, its prepared statements and one digest object, and reuses them
 * on every call; getNextCursorID is the only synchronized instance method.
 */
public class RDBMSAtnDelegate {
	/**
	 * Shared by every delegate in the JVM: once one license check passes, later constructors skip
	 * it. It stays false when the check throws, so the next construction checks again.
	 */
	private static boolean checkedLicense = false; 


	
	/**
	 * Debug output for this class; the constructor logs the configured password only as a mask.
	 */
	private static final Debug debug =
	  Debug.getInstance(RDBMSAtnDelegate.class);

	protected NonCatalogLogger logger;
  /**
   * Built by reflection from the configured driver class name the first time the constructor finds
   * it null.
   */
  private Driver driverInstance = null;
  /**
   * Opened with auto-commit off. closeDelegate sets it to null, and isValid reports false from
   * then on.
   */
  protected Connection conn;

	/**
	 * Put in place of an empty search pattern; in SQL LIKE, '%' matches any run of characters.
	 */
	private static final String SQL_WILDCARD = "%";

	/**
	 * Each statement is prepared once in the constructor and reused by every call, so the
	 * parameter positions bound below must match the SQL stored under that key in the bundle.
	 */
	private PreparedStatement getUserStmt;
	private PreparedStatement getUsersWildcardStmt;
	private PreparedStatement getGroupStmt;
	private PreparedStatement getGroupsWildcardStmt;
	private PreparedStatement getUserGroupsStmt;
	private PreparedStatement getParentGroupsOfGroupStmt;
	private PreparedStatement getChildGroupsOfGroupStmt;
	private PreparedStatement getChildGroupIDsOfGroupStmt;
  private PreparedStatement getGroupUsersStmt;
	
	/**
	 * Write statements; callers bind IDs or names, execute, and then commit or roll back
	 * themselves.
	 */
	private PreparedStatement newUserStmt;
	private PreparedStatement setPasswordStmt;
	private PreparedStatement newGroupStmt;
	private PreparedStatement deleteUserFromGroupsStmt;
	private PreparedStatement deleteUserStmt;
	private PreparedStatement deleteUsersFromGroupStmt;
	private PreparedStatement deleteGroupsFromGroupStmt;
	private PreparedStatement deleteGroupStmt;
	private PreparedStatement addGroupUserStmt;
	private PreparedStatement addGroupGroupStmt;
	private PreparedStatement removeGroupUserStmt;
	private PreparedStatement removeGroupGroupStmt;
	private PreparedStatement listUsersStmt;
	private PreparedStatement listGroupsStmt;
  /**
   * Existence checks for one direct membership, bound as (memberID, groupID); they are used only
   * by the private recursive isMember.
   */
  private PreparedStatement getIsUserIDInGroupIDStmt;
  private PreparedStatement getIsChildGroupIDInGroupIDStmt;

  /**
   * Source of all SQL text, keyed by names such as "sql.getUser"; set before the first prepare
   * call.
   */
  private SqlBundle sqlBundle = null;
  private static final String REALM_SQL_BUNDLE = "rdbms-provider";

  protected ResourceBundle bundle;
	/**
	 * Supplies user IDs to createUser; it is built on the delegate's own connection.
	 */
	private Sequencer userSequencer = null;
	private static final String USER_ID_SEQUENCER = "USER_ID_SEQUENCE";

	private Sequencer groupSequencer = null;
	private static final String GROUP_ID_SEQUENCER = "GROUP_ID_SEQUENCE";
	
	/**
	 * One reused digest; each digest(byte[]) call finishes and resets it, so no state carries over
	 * between passwords.
	 */
	private MessageDigest messageDigest = null;
	private BASE64Encoder encoder = new BASE64Encoder();

	/**
	 * Next number handed out by getNextCursorID; it starts at 0 for each delegate.
	 */
	protected int nextCursorID = 0;

	/**
	 * groupExists treats these two names, in any letter case, as existing without a database row.
	 */
	protected final String EVERYONE_GROUP = "everyone";
	protected final String USERS_GROUP = "users";
	
	/**
	 * Read once from the MBean; checkPassword rejects any new password shorter than this.
	 */
	protected int minimumPasswordLength;

	/**
	 * Steps run in a fixed order: license, database connection, prepared statements, sequencers,
	 * digest. A failure in any step is logged and turned into a SecurityException that carries the
	 * message from the resource bundle and, where there is one, the original exception as its
	 * cause.
	 */
	public RDBMSAtnDelegate(RDBMSAuthenticatorMBean mbean) {
    bundle = ResourceBundle.getBundle("RDBMSAuthenticator");
    logger = new NonCatalogLogger("RDBMSAuthenticator");
		// check license
    try {
		    if (!checkedLicense) {
			    LicenseHelper.getInstance().checkLicense(P13nProduct.CORE);
			    checkedLicense = true;
		    }
    } catch(Error err) {
      debug.out(err);
      String errClassName = err.getClass().getName();
	    if (errClassName.endsWith("NoClassDefFoundError")) {
		    String msg = bundle.getString("delegate.noP13NClasses");
		    logger.error(msg);
        throw new SecurityException(msg);
	    } else if (errClassName.endsWith("LicenseError")) {
		    String msg = bundle.getString("delegate.noP13NLicense");
		    logger.error(msg);
        throw new SecurityException(msg);
	    }
      else
        throw err;
    } 

		minimumPasswordLength = mbean.getMinimumPasswordLength();

		// connect to DB

		try {
			String driver = mbean.getDatabaseDriver();
			debug.out("driver", driver);
			String url = mbean.getDatabaseURL();
			debug.out("url", url);
			String user = mbean.getDatabaseUsername();
			debug.out("user", user);
			String passwd = mbean.getDatabasePassword();
			debug.out("passwd", passwd == null ? null : "********");
			String rawProperties = mbean.getSchemaProperties();
			Properties properties = new Properties();
			// The schema properties are "key=value" pairs separated by ';' and split at the first
			// '='. For example, "a=1;b=x=y" gives a→1 and b→x=y. A token without '=' makes
			// substring(0,-1) throw, and a null string fails in StringTokenizer; both reach the
			// catch below as a connect failure.
			StringTokenizer st = new StringTokenizer(rawProperties, ";", false);
			while (st.hasMoreTokens()) {
				String oneProperty = st.nextToken();
				properties.setProperty(oneProperty.substring(0,oneProperty.indexOf("=")), oneProperty.substring( oneProperty.indexOf("=")+1, oneProperty.length()));
			}
      debug.out("properties", properties);
			// Put in after parsing, so a configured user name or password replaces any "user" or
			// "password" entry from the schema properties.
			if (user != null)
				properties.put("user", user);
			if (passwd != null)
				properties.put("password", passwd);

      synchronized(RDBMSAtnDelegate.class) {
        if (driverInstance == null) {
          driverInstance = (Driver) Class.forName(driver).newInstance();
        }
      }
      debug.out("driver", driverInstance);
			conn = driverInstance.connect(url, properties);
      debug.out("connected");
			// With auto-commit off, every method must end its own transaction. That is why the
			// read-only methods below also commit in a finally block.
			conn.setAutoCommit(false);

		} catch (Exception e) {
			debug.out(e);
      String errMsg = bundle.getString("delegate.connectFailure");
      logger.error(errMsg, e);
      SecurityException ex = new SecurityException(errMsg);
      ex.initCause(e);
			throw ex;
		}

		// get/compile prepared statements
		try { 
			// Any SQLException here closes the statements prepared so far and the connection
			// before the constructor fails, so a half-built delegate keeps no open connection.
			sqlBundle = new SqlBundle(REALM_SQL_BUNDLE);
			getUserStmt = prepare("sql.getUser");
			getGroupStmt = prepare("sql.getGroup");

			getUserGroupsStmt = prepare("sql.getUserGroups");
			getParentGroupsOfGroupStmt = prepare("sql.getParentGroupsOfGroup");
			getChildGroupsOfGroupStmt = prepare("sql.getChildGroupsOfGroup");
			getChildGroupIDsOfGroupStmt = prepare("sql.getChildGroupIDsOfGroup");
      getGroupUsersStmt = prepare("sql.getGroupUsers");

			newUserStmt = prepare("sql.newUser");
			setPasswordStmt = prepare("sql.setPassword");
			
			newGroupStmt = prepare("sql.newGroup");

			deleteUserFromGroupsStmt = prepare("sql.deleteUserFromGroups");
			deleteUserStmt = prepare("sql.deleteUser");
			deleteUsersFromGroupStmt = prepare("sql.deleteUsersFromGroup");
			deleteGroupsFromGroupStmt = prepare("sql.deleteGroupsFromGroup");
			deleteGroupStmt = prepare("sql.deleteGroup");

			addGroupUserStmt = prepare("sql.addGroupUser");
			addGroupGroupStmt = prepare("sql.addGroupGroup");
			removeGroupUserStmt = prepare("sql.removeGroupUser");
			removeGroupGroupStmt = prepare("sql.removeGroupGroup");

			listUsersStmt = prepare("sql.listUsers");
			listGroupsStmt = prepare("sql.listGroups");

			getIsUserIDInGroupIDStmt = prepare("sql.getIsUserIDInGroupID");
			getIsChildGroupIDInGroupIDStmt = prepare("sql.getIsChildGroupIDInGroupID");

		} catch (SQLException se) {
			debug.out(se);
      // closeDelegate skips the statements that are still null, so it works at any point in this
      // list.
      closeDelegate();
      String errMsg = bundle.getString("delegate.errorPreparingStmts");
      logger.error(errMsg, se);
      SecurityException ex = new SecurityException(errMsg);
      ex.initCause(se);
      throw ex;
		}
		
		// create sequence managers for ID generation

		userSequencer = SequencerFactory.createSequencer(null, USER_ID_SEQUENCER, 100L,
			1L, null, conn, false, false);
		// Both sequencers take the delegate's own connection; IDs come from getNextUserID and
		// getNextGroupID.
		groupSequencer = SequencerFactory.createSequencer(null, GROUP_ID_SEQUENCER, 100L,
			1L, null, conn, false, false);

		// create MD5 message digest used for password hashing
		
		try {
			// MD5 is a required algorithm on every Java platform, so the catch below is reached
			// only in an unusual runtime.
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nse) {
			debug.out(nse);
      String errMsg = bundle.getString("delegate.noMD5Algorithm");
      logger.error(errMsg, nse);
      SecurityException ex = new SecurityException(errMsg);
      ex.initCause(nse);
			throw ex;
		}
	}

	/**
	 * Uses the delegate's connection, so conn must be open before any statement is prepared.
	 */
	private PreparedStatement prepare(String stmtKey) throws SQLException {
    return sqlBundle.getStatement(conn, stmtKey);
	}
	
	/**
	 * False after closeDelegate (conn is null), when the driver reports the connection closed, or
	 * when that check itself throws.
	 */
	public boolean isValid() {
		boolean result;
		
		try {
			result = conn != null && !conn.isClosed();
		} catch (SQLException se) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Null input returns false without a query, and so does an unknown user, so callers cannot
	 * tell it from a wrong password. getUserStmt returns the user ID in column 1 and the stored
	 * encoded password in column 2. The commit in finally ends the read transaction even when the
	 * query throws.
	 */
	public boolean authUserPassword(String username, String password) throws SQLException {
		debug.out("auth user", username);
		boolean result = false;

    if (username == null || password == null) {
      return result;
    }
		
		ResultSet rs = null;

		try {
			getUserStmt.setString(1, username);
			rs = getUserStmt.executeQuery();
			if (rs.next()) { // if user exists
				String encryptedPassword = rs.getString(2);
				result = encryptedPassword.equals(encodePassword(password));
			} else {
				debug.out("user not found", username);
			}
		} finally {
			close(rs);
			conn.commit();
		}
		
		return result;
	}
	
	/**
	 * The text is turned into bytes in the platform default charset, digested, and Base64-encoded.
	 * Stored values are compared by plain string equality, so every stored password must have been
	 * produced by this same encoding.
	 */
	private String encodePassword(String cleartext) {
		return encoder.encodeBuffer(messageDigest.digest(cleartext.getBytes()));
	}

	/**
	 * Membership rows go before the user row, in one transaction, so no membership row is left
	 * pointing at the deleted ID. For an unknown user the read transaction is committed first and
	 * then NotFoundException is thrown.
	 */
	public void removeUser(String username) throws NotFoundException, SQLException {
		debug.out("removeUser", username);

		ResultSet rs = null;

		try {
			getUserStmt.setString(1, username);
			rs = getUserStmt.executeQuery();
			if (rs.next()) { // if user exists
				long userID = rs.getLong(1);

				try {
					deleteUserFromGroupsStmt.setLong(1, userID);
					deleteUserFromGroupsStmt.executeUpdate();

					deleteUserStmt.setLong(1, userID);
					deleteUserStmt.executeUpdate();
					conn.commit();
				} catch (SQLException se) {
					try {
						conn.rollback();
					} catch (SQLException e) {}
					throw se;
				}
			} else {
				conn.commit();
        String errMsg = bundle.getString("delegate.userNotFound");
        throw new NotFoundException(MessageFormat.format(errMsg,username));
			}
		} finally {
			close(rs);
		}
	}
	
	/**
	 * The new password is checked for length before any query, so a short password fails without
	 * touching the database. The old password must match the stored encoded value, or
	 * InvalidParameterException is thrown and nothing is written.
	 */
	public void changeUserPassword(String username, String oldPassword, String newPassword)
		throws NotFoundException, InvalidParameterException, SQLException {
  
		debug.out("change password", username);

		checkPassword(newPassword);

		ResultSet rs = null;

		try {
			getUserStmt.setString(1, username);
			rs = getUserStmt.executeQuery();
			if (rs.next()) { // if user exists
				long userID = rs.getLong(1);

				if (rs.getString(2).equals(encodePassword(oldPassword))) {

					try {
						setPasswordStmt.setString(1, encodePassword(newPassword));
						setPasswordStmt.setLong(2, userID);
						setPasswordStmt.executeUpdate();
						conn.commit();
					} catch (SQLException se) {
						try {
							conn.rollback();
						} catch (SQLException e) {}
						throw se;
					}
				} else {
          String errMsg = bundle.getString("delegate.oldPassDoesntMatch");
          throw new InvalidParameterException(MessageFormat.format(errMsg, username));
				}
			} else {
				conn.commit();
        String errMsg = bundle.getString("delegate.userNotFound");
        throw new NotFoundException(MessageFormat.format(errMsg,username));
			}
		} finally {
			close(rs);
		}
	}
	
	/**
	 * For example, with a minimum of 6, "abc" or null is rejected, and the minimum is passed as
	 * argument {0} to the bundle's message.
	 */
	private void checkPassword(String password) throws InvalidParameterException {
		if (password == null || password.length() < minimumPasswordLength) {
			Object[] args = {new Integer(minimumPasswordLength)};
      String errMsg = bundle.getString("delegate.invalidPassword");
      throw new InvalidParameterException(MessageFormat.format(errMsg, args));
		}
	}

	/**
	 * Same write path as changeUserPassword but with no check of the old password; only the length
	 * rule and the user's existence apply.
	 */
	public void resetUserPassword(String username, String newPassword) throws NotFoundException, InvalidParameterException, SQLException {
  
		debug.out("reset password", username);

		checkPassword(newPassword);

		ResultSet rs = null;

		try {
			getUserStmt.setString(1, username);
			rs = getUserStmt.executeQuery();
			if (rs.next()) { // if user exists
				try {
					long userID = rs.getLong(1);

					setPasswordStmt.setString(1, encodePassword(newPassword));
					setPasswordStmt.setLong(2, userID);
					setPasswordStmt.executeUpdate();
					conn.commit();
				} catch (SQLException se) {
					try {
						conn.rollback();
					} catch (SQLException e) {}
					throw se;
				}
			} else {
				conn.commit();
        String errMsg = bundle.getString("delegate.userNotFound");
        throw new NotFoundException(MessageFormat.format(errMsg,username));
			}
		} finally {
			close(rs);
		}
		
	}

  /**
   * A cursor ID is used even when the result is empty. A null pattern or a limit of 0 or less
   * returns an empty cursor without a query. Every '*' becomes '%', so "adm*" searches for "adm%",
   * and an empty pattern lists every user.
   */
  public RDBMSNameCursor listUsers(String wildcard, int maxToReturn) throws SQLException {

    RDBMSNameCursor nameCursor = new RDBMSNameCursor(getNextCursorID(), null);

		debug.out("list users ", "'" + wildcard + "'");
		debug.out("max return", maxToReturn);

		if (wildcard == null || maxToReturn <= 0) {
			debug.out("==== No pattern to search for");
			return nameCursor;
		}
		String realWildcard;
		if (wildcard.length() > 0) {
			realWildcard = wildcard.replace('*','%');
		} else {
      realWildcard = RDBMSAtnDelegate.SQL_WILDCARD;
		}

    ResultSet rs = null;
		
		try {
			listUsersStmt.setString(1, realWildcard);
			rs = listUsersStmt.executeQuery();
			int i;
			Vector names = new Vector();
			// rs.next() runs before the limit test, so at the limit one more row is read and
			// dropped. With a limit of 2 and 5 matches, three rows are read, two are kept, and i
			// ends at 2.
			for (i=0; rs.next() && i<maxToReturn; i++) {
        String nextUsername = rs.getString(1);
        debug.out("Got user: ", nextUsername);
				names.add(nextUsername);
			}
			nameCursor.setCursorNames((String[]) names.toArray(new String[names.size()]));
			debug.out("number users found", i);
		} finally {
			close(rs);
      conn.commit();
		}

		return nameCursor;
	}

	/**
	 * Null or empty names return false without a query; otherwise one matching row is enough for
	 * true.
	 */
	public boolean userExists(String username) throws SQLException {
		debug.out("userExists?", username);

		boolean result = false;
		if (username != null && !username.equals("")) {
			ResultSet rs = null;

			try {
				getUserStmt.setString(1, username);
				rs = getUserStmt.executeQuery();
				result = rs.next();
			} finally {
        close(rs);
        conn.commit();
			}
		}

		return result;
	}
	
	/**
	 * Checks run in order: a non-empty name, no user with that name, no group with that name
	 * (users and groups share one name space), then password length. The description is only
	 * logged. The ID is taken from the sequencer before the insert.
	 */
	public void createUser(String username, String password, String description)
		throws InvalidParameterException, AlreadyExistsException, SQLException {

		debug.out("create user", username);
		debug.out("description (ignored)", description);

		if (username == null || username.length() == 0) {
      String errMsg = bundle.getString("delegate.invalidUsername");
      throw new InvalidParameterException(errMsg);
		}

		if (userExists(username)) {
      String errMsg = bundle.getString("delegate.exceptionUserAlreadyExists");
      throw new AlreadyExistsException(MessageFormat.format(errMsg,username));
		}

		// Because groupExists accepts "everyone" and "users" without a row, no user can be created
		// with either name.
		if (groupExists(username)) {
      String errMsg = bundle.getString("delegate.exceptionGroupAlsoExists");
      throw new AlreadyExistsException(MessageFormat.format(errMsg,username));
		}
		
		checkPassword(password);

		try {
			long id = getNextUserID();
			debug.out("id", id);

			newUserStmt.setString(1, username);
			newUserStmt.setString(2, encodePassword(password));
			newUserStmt.setLong(3, id);

			int rowsAffected = newUserStmt.executeUpdate();
			conn.commit();
      // This test comes after the commit, so if the insert reports a row count other than 1,
      // whatever the insert did is already committed when the exception is thrown.
      if (rowsAffected != 1) {
        Object[] args = {username, new Long(id)};
        String errMsg = bundle.getString("delegate.createUserNoRows");
        throw new InvalidParameterException(MessageFormat.format(errMsg,args));
      }
		} catch (SQLException se) {
			try {
				conn.rollback();
			} catch (SQLException e) {}
			throw se;
		}
	}

	/**
	 * A missing group raises NotFoundException from getGroupID before any delete runs. Otherwise
	 * memberships naming the group are removed first: user links, then group links with the ID
	 * bound in both positions. Only then is the group row deleted, and all of it is committed in
	 * one transaction.
	 */
	public void removeGroup(String groupname)
		throws NotFoundException, InvalidParameterException, SQLException {

		debug.out("remove group", groupname);
		
		try {
			long groupID = getGroupID(groupname);

			deleteUsersFromGroupStmt.setLong(1, groupID);
			deleteUsersFromGroupStmt.executeUpdate();

			deleteGroupsFromGroupStmt.setLong(1, groupID);
			deleteGroupsFromGroupStmt.setLong(2, groupID);
			deleteGroupsFromGroupStmt.executeUpdate();

			deleteGroupStmt.setLong(1, groupID);
			deleteGroupStmt.executeUpdate();
			conn.commit();
		} catch (SQLException se) {
			try {
				conn.rollback();
			} catch (SQLException e) {}
			throw se;
		}
	}

	public String getGroupDescription(String group) throws NotFoundException, InvalidParameterException {
		debug.out("get group description - unimplemented");
		return "";
	}

	public void setGroupDescription(String group, String description) throws NotFoundException, InvalidParameterException {
		debug.out("set group description - unimplemented");
	}

	public String getUserDescription(String user) throws NotFoundException, InvalidParameterException {
		debug.out("get user description - unimplemented");
		return "";
	}

	public void setUserDescription(String user, String description) throws NotFoundException, InvalidParameterException {
		debug.out("set user description - unimplemented");
	}
	
	/**
	 * Null or empty names give false. The two built-in names give true without a query; any other
	 * name is looked up by getGroupStmt.
	 */
	public boolean groupExists(String group) throws SQLException {
		debug.out("group exists?", group);

		boolean result = false;
		if (group != null && !group.equals("")) {
			result = group.equalsIgnoreCase(EVERYONE_GROUP) || group.equalsIgnoreCase(USERS_GROUP);

			if (!result) {
				ResultSet rs = null;
	
				try {
					getGroupStmt.setString(1, group);
					rs = getGroupStmt.executeQuery();
					result = rs.next();
				} finally {
					close(rs);
          conn.commit();
				}
			}
		}
		return result;
	}

	/**
	 * Names are turned into IDs here so the recursive search works only with IDs. The member is
	 * tried as a user first and then as a group, and a name that is neither raises
	 * NotFoundException. The commit in finally ends the read transaction for every result path.
	 */
	public boolean isMember(String group, String member, boolean recurse)
		throws NotFoundException, SQLException {
		
		debug.out("is member", member);
		debug.out("of group", group);
		debug.out("recurse", recurse);
		
		// we resolve this to groupIDs right away here, rather than making
		// our recursive member search function more complicated by having
		// it work both when resolving users to userIDs and groups to groupIDs
		
		try {
			long realGroupID = getGroupID(group);

			if (userExists(member)) {
				long realUserID = getUserID(member);
				return isMember(realGroupID, realUserID, true, recurse);
			}
	
			if (!groupExists(member)) {
        Object[] args = {member};
        String errMsg = bundle.getString("delegate.userOrGroupNotFound");
        throw new NotFoundException(MessageFormat.format(errMsg,args));
			}
			
			long realMemberGroupID = getGroupID(member);
			debug.out(group, realGroupID);
			debug.out(member, realMemberGroupID);
			
			return isMember(realGroupID, realMemberGroupID, false, recurse);
		} finally {
		  conn.commit();
		}		
	}
	
	/**
	 * Depth-first search. It first tests direct membership in currentGroupID, and when recursing
	 * it then searches each child group's subtree. For example, if G1 holds G2, G2 holds G3, and
	 * user U is in G3, the search checks G1 (no), goes to G2 (no), then G3 (yes), and returns
	 * true.
	 */
	private boolean isMember(long currentGroupID, 
		long realMemberID, boolean isUser, boolean recurse) throws SQLException {
		
		ResultSet rs = null;
		boolean result;

		try {
      debug.out("testing if", realMemberID);
      debug.out("  is in", currentGroupID);
      if (isUser) {
        getIsUserIDInGroupIDStmt.setLong(1, realMemberID);
        getIsUserIDInGroupIDStmt.setLong(2, currentGroupID);
        rs = getIsUserIDInGroupIDStmt.executeQuery();
      } else {
        getIsChildGroupIDInGroupIDStmt.setLong(1, realMemberID);
        getIsChildGroupIDInGroupIDStmt.setLong(2, currentGroupID);
        rs = getIsChildGroupIDInGroupIDStmt.executeQuery();
      }

			result = rs.next();
      debug.out("  result", result);
		} finally {
			close(rs);
      rs = null;
		}
		
		// A direct hit, or a call without recursion, ends the search here without looking at child
		// groups.
		if (!recurse || result)
			return result;

		// All child IDs are read into a list and the result set is closed before recursing. The
		// recursive calls execute the same shared statements, and executing a JDBC statement again
		// closes its open result set.
		List childGroupIDs = new LinkedList();
		try {
			// collect the direct child groups of the current group

			debug.out("testing children of", currentGroupID);

			getChildGroupIDsOfGroupStmt.setLong(1, currentGroupID);

			rs = getChildGroupIDsOfGroupStmt.executeQuery();
			while (rs.next()) {
				childGroupIDs.add(new Long(rs.getLong(1)));
			}
		} finally {
			close(rs);
			rs = null;
		}
		
		// is member in any child group's subtree?
		
    for (Iterator i=childGroupIDs.iterator(); i.hasNext(); ) {
      long subGroupID = ((Long)i.next()).longValue();
      if (isMember(subGroupID, realMemberID, isUser, true)) {
        debug.out("found recursively");
        result = true;
        break;
      }
    }
		
		return result;
	}

	/**
	 * Same pattern and limit rules as listUsers: a null pattern or a limit of 0 or less gives an
	 * empty cursor, '*' becomes '%', and an empty pattern lists every group.
	 */
	public RDBMSNameCursor listGroups(String wildcard, int maxToReturn) throws SQLException {

    RDBMSNameCursor nameCursor = new RDBMSNameCursor(getNextCursorID(), null);

		debug.out("list groups", wildcard);
		debug.out("max return", maxToReturn);

		if (wildcard == null || maxToReturn <= 0)
			return nameCursor;

		String realWildcard;
		if (wildcard.length() > 0) {
			realWildcard = wildcard.replace('*','%');
		} else {
      realWildcard = RDBMSAtnDelegate.SQL_WILDCARD;
		}

    ResultSet rs = null;
		int i;
		List groupList = null;
		
		try {
			
			listGroupsStmt.setString(1, realWildcard);
			rs = listGroupsStmt.executeQuery();
      i = 0;
      groupList = new LinkedList();
      while (rs.next() && i<maxToReturn) {
        groupList.add(rs.getString(1));
        i++;
      }
    } finally {
      close(rs);
      rs = null;
      conn.commit();
    }
		debug.out("found groups", groupList);

    nameCursor.setCursorNames((String[]) groupList.toArray(new String[groupList.size()]));

    debug.out("number groups found", i);
		return nameCursor;
	}

	/**
	 * Only direct membership is tested, so a member that is already in the group through a nested
	 * group still gets a direct link. isMember throws NotFoundException when either name is
	 * missing, so the branches below run only for a user or a group that exists.
	 */
	public void addMemberToGroup(String group, String member)
		throws NotFoundException, InvalidParameterException, SQLException {

		debug.out("add member to group", member);
		debug.out("target group", group);
		
		if (isMember(group, member, false))
			return;

		// The user branch is tried first, matching isMember's order.
		if (userExists(member)) {
			try {
				long groupID = getGroupID(group);
				long userID = getUserID(member);
         
				addGroupUserStmt.setLong(1, groupID);
				addGroupUserStmt.setLong(2, userID);

				addGroupUserStmt.executeUpdate();
				conn.commit();
			} catch (SQLException se) {
				try {
					conn.rollback();
				} catch (SQLException e) {}
				throw se;
			}
		} else if (groupExists(member)) {
			try {
				long groupID = getGroupID(group);
				long memberGroupID = getGroupID(member);

				// A group that already holds the target group, at any depth, would close a cycle.
				if (groupID == memberGroupID || isMember(memberGroupID, groupID, false, true)) {
					String errMsg = bundle.getString("delegate.addGroupToSelf");
					throw new InvalidParameterException(MessageFormat.format(errMsg,member));
				}

				addGroupGroupStmt.setLong(1, groupID);
				addGroupGroupStmt.setLong(2, memberGroupID);

				addGroupGroupStmt.executeUpdate();
				conn.commit();
			} catch (SQLException se) {
				try {
					conn.rollback();
				} catch (SQLException e) {}
				throw se;
			}
		}
	}
	
	/**
	 * The name must not already be a group (including the two built-in names) or a user. The
	 * description is only logged, and the group ID comes from the group sequencer.
	 */
	public void createGroup(String group, String description)
		throws AlreadyExistsException, InvalidParameterException, SQLException {

		debug.out("create group", group);
		debug.out("description (ignored)", description);

		if (groupExists(group)) {
      String errMsg = bundle.getString("delegate.exceptionGroupAlreadyExists");
      throw new AlreadyExistsException(MessageFormat.format(errMsg,group));
		}

		if (userExists(group)) {
      String errMsg = bundle.getString("delegate.exceptionUserAlsoExists");
      throw new AlreadyExistsException(MessageFormat.format(errMsg,group));
		}

		try {
			long id = getNextGroupID();
			debug.out("group id", id);
		
			newGroupStmt.setString(1, group);
			newGroupStmt.setLong(2, id);
			
			int rowsAffected = newGroupStmt.executeUpdate();
			conn.commit();
      // As in createUser, the commit runs before this row-count test.
      if (rowsAffected != 1) {
        Object[] args = {group, new Long(id)};
        String errMsg = bundle.getString("delegate.createGroupNoRows");
        throw new InvalidParameterException(MessageFormat.format(errMsg,args));
      
      }
		} catch (SQLException se) {
			try {
				conn.rollback();
			} catch (SQLException e) {}
			throw se;
		}
	}

	/**
	 * Only direct membership counts. A member reached through a nested group makes this return
	 * without any change, and its own link is left untouched.
	 */
	public void removeMemberFromGroup(String group, String member)
		throws NotFoundException, InvalidParameterException, SQLException {

		debug.out("remove from group", member);
		debug.out("target group", group);
		
		if (!isMember(group, member, false))
			return;

		if (userExists(member)) {
			try {
				long groupID = getGroupID(group);
				long userID = getUserID(member);
            
				removeGroupUserStmt.setLong(1, groupID);
				removeGroupUserStmt.setLong(2, userID);

				int rowsAffected = removeGroupUserStmt.executeUpdate();
				conn.commit();
        // The row count is tested after the commit, so a delete that removed no rows, or more than
        // one, is already committed when the exception is thrown.
        if (rowsAffected != 1) {
          Object[] args = {member, group};
          String errMsg = bundle.getString("delegate.errorRemovingUserFromGroup");
          throw new InvalidParameterException(MessageFormat.format(errMsg,args));
        }
			} catch (SQLException se) {
				try {
					conn.rollback();
				} catch (SQLException e) {}
				throw se;
			}
		} else if (groupExists(member)) {
			try {
				long groupID = getGroupID(group);
				long memberGroupID = getGroupID(member);

				removeGroupGroupStmt.setLong(1, groupID);
				removeGroupGroupStmt.setLong(2, memberGroupID);

				int rowsAffected = removeGroupGroupStmt.executeUpdate();
				conn.commit();
        if (rowsAffected != 1) {
          Object[] args = {member, group};
          String errMsg = bundle.getString("delegate.errorRemovingGroupFromGroup");
          throw new InvalidParameterException(MessageFormat.format(errMsg,args));
        }
			} catch (SQLException se) {
				try {
					conn.rollback();
				} catch (SQLException e) {}
				throw se;
			}
		}
	}
	
	/**
	 * Unlike listUsers, a null or empty pattern here lists all members. Child groups are collected
	 * first and users after, sharing one limit. For example, with a limit of 5 and 3 matching
	 * child groups, at most 2 users are added. A missing group raises NotFoundException, and the
	 * finally block still commits.
	 */
	public RDBMSNameCursor listGroupMembers(String group, String wildcard, int maxToReturn)
		throws NotFoundException, InvalidParameterException, SQLException {
    
		debug.out("list group members", group);
		debug.out("wildcard", wildcard);
		debug.out("max to return", maxToReturn);
		
		String realWildcard;
		if (wildcard != null && wildcard.length() > 0) {
			realWildcard = wildcard.replace('*','%');
		} else {
      realWildcard = RDBMSAtnDelegate.SQL_WILDCARD;
		}

    RDBMSNameCursor nameCursor = new RDBMSNameCursor(getNextCursorID(), null);
		List foundMembers = new LinkedList();
		long groupID;
		
		try {
			groupID = getGroupID(group);
		
			int numReturned = 0;
			ResultSet rs = null;
			
			try {
        getChildGroupsOfGroupStmt.setLong(1, groupID);
        getChildGroupsOfGroupStmt.setString(2, realWildcard);
        rs = getChildGroupsOfGroupStmt.executeQuery();
        while (rs.next() && numReturned<maxToReturn) {
          foundMembers.add(rs.getString(1));
          numReturned++;
        }
      } finally {
        close(rs);
        rs = null;
      }

			// The user query runs only while the limit has room left, so a limit of 0 or less runs
			// neither loop body and skips the user query.
			if (numReturned < maxToReturn) {
				try {
          getGroupUsersStmt.setLong(1, groupID);
          getGroupUsersStmt.setString(2, realWildcard);
          rs = getGroupUsersStmt.executeQuery();
          while (rs.next() && numReturned<maxToReturn) {
            foundMembers.add(rs.getString(1));
            numReturned++;
          }
				} finally {
					close(rs);
				}
			}
		} finally {
      conn.commit();
		}

		debug.out("found", foundMembers);

    nameCursor.setCursorNames((String[]) foundMembers.toArray(new String[foundMembers.size()]));

		return nameCursor;
	}
	
	/**
	 * Wraps getMemberGroups in a cursor that gets the next cursor ID.
	 */
	public RDBMSNameCursor listMemberGroups(String member)
		throws NotFoundException, SQLException {
    
		debug.out("list member groups", member);

		Vector result = getMemberGroups(member);

    RDBMSNameCursor nameCursor = new RDBMSNameCursor(getNextCursorID(), null);
    nameCursor.setCursorNames((String[]) result.toArray(new String[result.size()]));

		return nameCursor;
	}
	
  /**
   * Looks members up by name, not by ID. A name that exists as a user uses the user query and a
   * group uses the parent-group query. A name that is neither raises NotFoundException.
   */
  public Vector getMemberGroups(String member)
    throws NotFoundException, SQLException {
    
		debug.out("getMemberGroups", member);
    int i = 0;
    Vector result = new Vector();
		
		if (userExists(member)) {
			ResultSet rs = null;
			try {
        getUserGroupsStmt.setString(1, member);
        rs = getUserGroupsStmt.executeQuery();
        while (rs.next()) {
          result.add(rs.getString(1));
          i++;
        }
        // The count message is built only when debugging is on.
        if (debug.ON) {
          debug.out("number of groups containing user:", i);
        }
			} finally {
				close(rs);
        conn.commit();
			}
		} else if (groupExists(member)) {
			ResultSet rs = null;
			try {
        getParentGroupsOfGroupStmt.setString(1, member);
        rs = getParentGroupsOfGroupStmt.executeQuery();
        while (rs.next()) {
          result.add(rs.getString(1));
          i++;
        }
        if (debug.ON) {
          debug.out("number of groups containing group:", i);
        }
			} finally {
				close(rs);
        conn.commit();
			}
		} else {
      Object[] args = {member};
      String errMsg = bundle.getString("delegate.userOrGroupNotFound");
      throw new NotFoundException(MessageFormat.format(errMsg,args));
		}
    return result;
  }
    
	/**
	 * Does not commit; every caller ends the transaction itself. Only the first matching row is
	 * used, and no row raises NotFoundException for the name.
	 */
	private long getGroupID(String group) throws NotFoundException, SQLException {
		ResultSet rs = null;
		long result;
		
		try {
			getGroupStmt.setString(1, group);
			rs = getGroupStmt.executeQuery();
			if (rs.next()) {
				result = rs.getLong(1);
			} else {
        Object[] args = {group};
        String errMsg = bundle.getString("delegate.groupNotFound");
        throw new NotFoundException(MessageFormat.format(errMsg,args));
			}
		} finally {
			close(rs);
		}
		
		return result;
	}
	
	/**
	 * Same as getGroupID but for users: no commit, first row only, and NotFoundException when
	 * there is no row.
	 */
	private long getUserID(String user) throws NotFoundException, SQLException {
		ResultSet rs = null;
		long result;
		
		try {
			getUserStmt.setString(1, user);
			rs = getUserStmt.executeQuery();
			if (rs.next()) {
				result = rs.getLong(1);
			} else {
        Object[] args = {user};
        String errMsg = bundle.getString("delegate.userNotFound");
        throw new NotFoundException(MessageFormat.format(errMsg,args));
			}
		} finally {
			close(rs);
		}
		
		return result;
	}

	/**
	 * Protected, so a subclass can take IDs from elsewhere; createUser and createGroup use only
	 * these two methods.
	 */
	protected long getNextUserID() throws SQLException {
		return userSequencer.getNext();
	}

	protected long getNextGroupID() throws SQLException {
		return groupSequencer.getNext();
	}

	/**
	 * Returns the value before incrementing, so the first cursor gets 0 and the next gets 1. The
	 * method is synchronized on the delegate, so two calls never get the same number.
	 */
	synchronized int getNextCursorID() {
		return nextCursorID++;
	}

	/**
	 * Runs closeDelegate again if it was already called; the fields are then null, and the close
	 * helpers skip them.
	 */
	@Override
	protected void finalize() {
    closeDelegate();
	}

  /**
   * The statements are closed in the try block. The finally block closes the connection and nulls
   * every field even if a close throws an unchecked exception. Each close logs its own
   * SQLException and does not throw it. Once this has run, isValid returns false.
   */
  public void closeDelegate() {
    try {
      close(getUserStmt);
      close(getGroupStmt);
      close(getUserGroupsStmt);
      close(getParentGroupsOfGroupStmt);
      close(getChildGroupsOfGroupStmt);
      close(getChildGroupIDsOfGroupStmt);
      close(getGroupUsersStmt);
      close(newUserStmt);
      close(setPasswordStmt);
      close(newGroupStmt);
      close(deleteUserFromGroupsStmt);
      close(deleteUserStmt);
      close(deleteUsersFromGroupStmt);
      close(deleteGroupsFromGroupStmt);
      close(deleteGroupStmt);
      close(addGroupUserStmt);
      close(addGroupGroupStmt);
      close(removeGroupUserStmt);
      close(removeGroupGroupStmt);
      close(listUsersStmt);
      close(listGroupsStmt);
      close(getIsUserIDInGroupIDStmt);
      close(getIsChildGroupIDInGroupIDStmt);
    } finally {
      close(conn);
      conn = null;
      getUserStmt = null;
      getUsersWildcardStmt = null;
      getGroupStmt = null;
      getGroupsWildcardStmt = null;
      getUserGroupsStmt = null;
      getParentGroupsOfGroupStmt = null;
      getChildGroupsOfGroupStmt = null;
      getChildGroupIDsOfGroupStmt = null;
      getGroupUsersStmt = null;
      newUserStmt = null;
      setPasswordStmt = null;
      newGroupStmt = null;
      deleteUserFromGroupsStmt = null;
      deleteUserStmt = null;
      deleteUsersFromGroupStmt = null;
      deleteGroupsFromGroupStmt = null;
      deleteGroupStmt = null;
      addGroupUserStmt = null;
      addGroupGroupStmt = null;
      removeGroupUserStmt = null;
      removeGroupGroupStmt = null;
      listUsersStmt = null;
      listGroupsStmt = null;
      getIsUserIDInGroupIDStmt = null;
      getIsChildGroupIDInGroupIDStmt = null;
    }
  }
	
	/**
	 * These three helpers accept null, and they log a failed close instead of throwing, so cleanup
	 * continues through every resource.
	 */
	private static void close(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException se) {
			debug.out(se);
		}
	}
	
  private static void close(PreparedStatement stmt) {
    try {
      if (stmt != null)
        stmt.close();
    } catch (SQLException se) {
      debug.out(se);
    }
  }

	private static void close(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException se) {
			debug.out(se);
		}
	}

 /**
  * Holds one MBean and builds delegates from it. Each newDelegate opens its own connection and
  * statements, and destroyDelegate must receive an RDBMSAtnDelegate, which it closes; any other
  * object fails the cast.
  */
 static class DelegateFactory implements Factory {

    protected RDBMSAuthenticatorMBean mBean;

    DelegateFactory(RDBMSAuthenticatorMBean bean) {
      mBean = bean;
    }

    public Object newDelegate() {
				return new RDBMSAtnDelegate(mBean);
    }

    public void destroyDelegate(Object delegate) {
      ((RDBMSAtnDelegate) delegate).closeDelegate();
    }
  }

}
