/*
 * A JAAS login module that checks a user against a database through delegates borrowed from a
 * shared DelegatePool. initialize stores the subject, the callback handler and the options, and
 * finds the pool among the options. login asks for a name, and also a password unless identity
 * assertion is on, and has a delegate verify them. It then collects the user's groups, including
 * nested ones. commit adds the user and group principals to the subject, while abort and logout
 * remove them again. Username, password, groups and the success flags are held in fields between
 * these calls, so they must run in JAAS order: initialize, login, then commit or abort.
 */
package com.bea.p13n.security.providers.authentication;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import weblogic.logging.NonCatalogLogger;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;
import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;
import weblogic.security.spi.WLSUser;

public class RDBMSLoginModule
  implements LoginModule
{
  /**
   * Set from the "debug" option, which must hold a Boolean; when true, each failure message is
   * also written to the logger.
   */
  private boolean debug;
  protected NonCatalogLogger logger;
  protected ResourceBundle bundle;
  /**
   * Group principals found by login; commit keeps this only when a user principal was added, and
   * logout removes these groups from the subject.
   */
  protected Vector userGroups;
  protected Subject subject;
  protected CallbackHandler callbackHandler;
  protected Map sharedState;
  protected Map options;
  /**
   * Every delegate taken from this pool is given back in a finally block, so a failing database
   * call still returns it.
   */
  protected DelegatePool delegatePool;
  protected String username;
  /**
   * Kept so that clearState can overwrite the characters; it stays null in identity assertion
   * mode.
   */
  protected char[] password;
  protected boolean loginSucceeded;
  /**
   * Left null when the username is empty, and then commit adds no principals.
   */
  protected WLSUser principal;
  protected boolean commitSucceeded;

  public RDBMSLoginModule()
  {
    this.debug = false;

    this.userGroups = null;

    this.delegatePool = null;

    this.username = null;
    this.password = null;

    this.principal = null;
  }

  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
  {
    if (options.containsKey("debug"))
      this.debug = ((Boolean)options.get("debug")).booleanValue();
    this.logger = new NonCatalogLogger("RDBMSAuthenticator");
    this.bundle = ResourceBundle.getBundle("RDBMSAuthenticator");

    this.subject = subject;
    this.callbackHandler = callbackHandler;
    this.sharedState = sharedState;
    this.options = options;

    // The pool is looked up under the fully qualified DelegatePool class name; if it is absent the
    // field stays null and every login fails with the noDelegatePool message.
    if (this.options != null)
      this.delegatePool = (DelegatePool)this.options.get(DelegatePool.class.getName());
  }

  public boolean login()
    throws LoginException
  {
    String message;
    this.loginSucceeded = false;
    this.principal = null;
    // Identity assertion is on only when the option equals "true" in any letter case; if the
    // option is missing, a normal password login runs.
    String identityAssertionOption = (String)this.options.get("IdentityAssertion");
    boolean identityAssertion = "true".equalsIgnoreCase(identityAssertionOption);
    // Missing collaborators are checked before any callback runs, so the user is never prompted
    // when login cannot succeed.
    if (this.callbackHandler == null) {
      clearState();
      message = this.bundle.getString("loginModule.noCallbackHandler");

      if (this.debug) {
        this.logger.debug(message);
      }

      throw new LoginException(message);
    }

    if (this.delegatePool == null) {
      clearState();
      message = this.bundle.getString("loginModule.noDelegatePool");

      if (this.debug) {
        this.logger.debug(message);
      }

      throw new LoginException(message);
    }

    Callback[] callbacks;
    // With identity assertion only a name is asked for, and the login succeeds if the user exists.
    // Otherwise index 1 holds the password callback, and index 0 is always the name.
    if (identityAssertion) {
      callbacks = new Callback[1];
    } else {
      callbacks = new Callback[2];
      callbacks[1] = new PasswordCallback(this.bundle.getString("loginModule.passwordPrompt"), false);
    }

    callbacks[0] = new NameCallback(this.bundle.getString("loginModule.usernamePrompt"));
    try
    {
      this.callbackHandler.handle(callbacks);
      this.username = ((NameCallback)callbacks[0]).getName();

      if (this.username == null) {
        clearState();
        message = this.bundle.getString("loginModule.noUsername");

        if (this.debug) {
          this.logger.debug(message);
        }

        throw new LoginException(message);
      }

      if (identityAssertion) {
        RDBMSAtnDelegate delegate = getDelegate();
        try {
          this.loginSucceeded = delegate.userExists(this.username);
        } finally {
          returnDelegate(delegate);
        }
        if ((this.debug) && (!this.loginSucceeded)) {
          Object[] args = { this.username };
          message = MessageFormat.format(this.bundle.getString("loginModule.identityAssertionFailed"), args);

          this.logger.debug(message);
        }
      }
      else {
        this.password = ((PasswordCallback)callbacks[1]).getPassword();

        if (this.password == null) {
          clearState();
          message = this.bundle.getString("loginModule.noPassword");

          if (this.debug) {
            this.logger.debug(message);
          }

          throw new LoginException(message);
        }

        // The password is copied into a String before the callback's own copy is cleared; the
        // array held in this.password is wiped later by clearState.
        String passwordString = new String(this.password);
        ((PasswordCallback)callbacks[1]).clearPassword();

        RDBMSAtnDelegate delegate = getDelegate();
        try {
          this.loginSucceeded = delegate.authUserPassword(this.username, passwordString);
        } finally {
          returnDelegate(delegate);
        }
      }

      if (!this.loginSucceeded) {
        // The arguments are built before clearState, because clearState sets username to null.
        Object[] deniedArgs = { this.username };
        clearState();
        message = MessageFormat.format(this.bundle.getString("loginModule.denied"), deniedArgs);

        if (this.debug) {
          this.logger.debug(message);
        }

        throw new FailedLoginException(message);
      }

      // An empty username still logs in, but with no principal, so commit adds nothing to the
      // subject.
      if (!this.username.equals(""))
        this.principal = new WLSUserImpl(this.username);
      try
      {
        // A failure while collecting groups turns the whole login into a FailedLoginException that
        // carries the cause.
        this.userGroups = new Vector();
        addGroups(this.userGroups, this.username);
        return true;
      }
      catch (Exception groupsException) {
        Object[] groupsArgs = { this.username, groupsException.getMessage() };
        message = MessageFormat.format(this.bundle.getString("loginModule.errorGettingUserGroups"), groupsArgs);

        if (this.debug) {
          this.logger.debug(message);
        }
        FailedLoginException failedLoginException = new FailedLoginException(message);

        failedLoginException.initCause(groupsException);
        throw failedLoginException;
      }
    }
    catch (IOException ioException) {
      if (this.debug) {
        this.logger.debug(this.bundle.getString("loginModule.ioException"), ioException);
      }

      LoginException loginException = new LoginException(ioException.toString());

      loginException.initCause(ioException);
      throw loginException;
    }
    catch (UnsupportedCallbackException callbackException) {
      Object[] callbackArgs = { callbackException.toString(), callbackException.getCallback().toString() };

      message = MessageFormat.format(this.bundle.getString("loginModule.unsupportedCallback"), callbackArgs);

      if (this.debug) {
        this.logger.debug(message);
      }

      LoginException loginException = new LoginException(message);

      loginException.initCause(callbackException);
      throw loginException;
    }
    catch (LoginException loginException) {
      throw loginException;
    }
    catch (Exception exception)
    {
      // Any other failure, such as a runtime error in a delegate, becomes a generic failed-login
      // message for this username, with the original kept as the cause.
      Object[] failedArgs = { this.username };
      message = MessageFormat.format(this.bundle.getString("loginModule.failed"), failedArgs);

      if (this.debug) {
        this.logger.debug(message);
      }

      LoginException loginException = new LoginException(message);

      loginException.initCause(exception);
      throw loginException;
    }
  }

  /**
   * Principals are added only after a successful login. clearState() then drops the username and
   * the password, but principal and the committed groups are kept so logout() can remove them.
   */
  public boolean commit()
    throws LoginException
  {
    if (this.loginSucceeded) {
      if (this.principal != null)
      {
        this.subject.getPrincipals().add(this.principal);

        // Each element is a WLSGroupImpl, since addGroups only stores that type.
        for (int i = 0; i < this.userGroups.size(); i++) {
          WLSGroupImpl group = (WLSGroupImpl)this.userGroups.elementAt(i);

          this.subject.getPrincipals().add(group);
        }
      }

      // Without a principal the group list is dropped, so a later logout has no groups to remove.
      Vector committedGroups = this.principal != null ? this.userGroups : null;
      clearState();
      this.userGroups = committedGroups;

      this.commitSucceeded = true;
    } else {
      this.commitSucceeded = false; this.principal = null;
    }
    return this.commitSucceeded;
  }

  /**
   * Returns false when login did not succeed. Otherwise, after a commit it removes the principals
   * through logout, and before a commit it only clears the credentials.
   */
  public boolean abort()
    throws LoginException
  {
    if (!this.loginSucceeded) {
      return false;
    }
    try
    {
      if (this.commitSucceeded)
        logout();
      else
        clearState();
    } catch (Exception exception) {
      LoginException loginException = new LoginException(exception.getMessage());

      loginException.initCause(exception);
      throw loginException;
    }

    return true;
  }

  public boolean logout()
    throws LoginException
  {
    try
    {
      // The user principal and the group principals added by commit are removed.
      if (this.subject.getPrincipals().contains(this.principal))
        this.subject.getPrincipals().remove(this.principal);
      if (this.userGroups != null)
        this.subject.getPrincipals().removeAll(this.userGroups);

      // Both flags are reset, so a later abort returns false at once.
      this.commitSucceeded = false;
      this.loginSucceeded = false;
      clearState();
    } catch (Exception exception) {
      LoginException loginException = new LoginException(exception.getMessage());

      loginException.initCause(exception);
      throw loginException;
    }

    return true;
  }

  /**
   * Spaces are written over each password character before the reference is dropped, so the array
   * does not keep the secret. The principal and the flags are not touched.
   */
  protected void clearState()
  {
    this.username = null;

    if (this.password != null) {
      for (int i = 0; i < this.password.length; i++)
        this.password[i] = ' ';
      this.password = null;
    }

    this.userGroups = null;
  }

  /**
   * Adds memberName's groups depth first, then the groups those groups belong to. Each lookup
   * borrows and returns its own delegate before recursing. A group already in the list is neither
   * added nor searched again, so a group reached by two paths, or through a cycle, is added once.
   * Any failure, including one at a deeper level, is wrapped in a LoginException.
   */
  private void addGroups(Vector groups, String memberName)
    throws NotFoundException, InvalidParameterException, LoginException
  {
    String message;
    try
    {
      RDBMSAtnDelegate delegate = getDelegate();

      Vector memberGroups;
      try {
        memberGroups = delegate.getMemberGroups(memberName);
      } finally {
        returnDelegate(delegate);
      }

      for (int i = 0; i < memberGroups.size(); i++) {
        String groupName = (String)memberGroups.elementAt(i);

        WLSGroupImpl group = new WLSGroupImpl(groupName);
        if (groups.contains(group))
          continue;
        groups.add(group);

        if (this.debug) {
          Object[] args = { groupName, memberName };

          message = MessageFormat.format(this.bundle.getString("loginModule.debug.addingGroup"), args);

          this.logger.debug(message);
        }
        // Nested group membership is resolved recursively.
        addGroups(groups, groupName);
      }
    }
    catch (Exception exception) {
      // Every recursion level wraps again, so a failure two groups deep (user, then group A, then
      // group B) reaches login inside three nested LoginExceptions.
      Object[] errorArgs = { exception.getMessage() };
      message = MessageFormat.format(this.bundle.getString("loginModule.errorGettingUserGroups"), errorArgs);

      if (this.debug) {
        this.logger.debug(message);
      }

      LoginException loginException = new LoginException(message);

      loginException.initCause(exception);
      throw loginException;
    }
  }

  /**
   * Callers must pass the result to returnDelegate; in this module every use does that in a
   * finally block.
   */
  public RDBMSAtnDelegate getDelegate()
  {
    return (RDBMSAtnDelegate)this.delegatePool.getDelegate();
  }

  public void returnDelegate(RDBMSAtnDelegate delegate)
  {
    this.delegatePool.returnDelegate(delegate);
  }
}
