/*
 * Drives the RDBMS password login and identity assertion modules end to end through JAAS
 * LoginContext, against databases set up by DatabaseTestSupport. createUsers runs once and fills
 * the shared static provider with users, nested groups and a group cycle, and every test except
 * the error test reads them through the login helpers. context wraps one AppConfigurationEntry in
 * a Configuration, answer fills the callbacks, and login chains the two and calls
 * LoginContext.login. One test calls RDBMSLoginModule directly to check the login, commit and
 * abort order. Another breaks a separate schema to check that a failed login leaves the provider
 * able to serve the next one.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Principal;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;

/**
 * Logins through LoginContext over the provider's JAAS configurations.
 */
class RDBMSLoginModuleTest extends DatabaseTestSupport {

    /**
     * Set once in createUsers and shared by all tests, so tests only log in and never change its
     * users or groups.
     */
    private static RDBMSAuthenticationProviderImpl provider;

    @BeforeAll
    static void createUsers() throws Exception {
        RDBMSAuthenticatorMBeanImpl bean = bean("login", "2");
        provider = new RDBMSAuthenticationProviderImpl();
        provider.initialize(bean, null);
        bean.createUser("alice", "wonderland", null);
        bean.createUser("bob", "builder1", null);
        bean.createGroup("staff", null);
        bean.createGroup("company", null);
        bean.createGroup("other", null);
        // alice is a direct member of staff only, and reaches company through staff, so her login
        // must expand nested groups.
        bean.addMemberToGroup("staff", "alice");
        bean.addMemberToGroup("company", "staff");
        bean.addMemberToGroup("other", "bob");
        // A cycle that only the database itself can hold: staff in company and company in staff.
        execute("login", "INSERT INTO RDBMS_GROUP_GROUPS (GROUP_ID, MEMBER_GROUP_ID) SELECT s.ID, c.ID"
            + " FROM RDBMS_GROUPS s, RDBMS_GROUPS c WHERE s.NAME = 'staff' AND c.NAME = 'company'");
    }

    /**
     * The Configuration returns the given entry for any application name, so "RDBMS" below only
     * labels the context.
     */
    private static LoginContext context(AppConfigurationEntry entry, Subject subject, CallbackHandler handler) throws LoginException {
        Configuration configuration = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {entry};
            }
        };
        return new LoginContext("RDBMS", subject, handler, configuration);
    }

    /**
     * Every NameCallback gets the name, and any other callback is cast to PasswordCallback, so a
     * third kind of callback would fail with ClassCastException; a null password is passed on as
     * null rather than as an empty array.
     */
    private static CallbackHandler answer(String name, String password) {
        return callbacks -> {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] instanceof NameCallback) {
                    ((NameCallback) callbacks[i]).setName(name);
                } else {
                    ((PasswordCallback) callbacks[i]).setPassword(password == null ? null : password.toCharArray());
                }
            }
        };
    }

    private static LoginContext login(String name, String password) throws LoginException {
        return login(provider, name, password);
    }

    /**
     * Each login gets a fresh Subject, so principals from one login never show up in another.
     */
    private static LoginContext login(RDBMSAuthenticationProviderImpl provider, String name, String password) throws LoginException {
        LoginContext context = context(provider.getLoginModuleConfiguration(), new Subject(), answer(name, password));
        context.login();
        return context;
    }

    @Test
    void passwordLoginGivesTheUserAndAllItsGroups() throws Exception {
        LoginContext context = login("alice", "wonderland");
        Set<Principal> principals = context.getSubject().getPrincipals();
        // The set equality proves the user and exactly its two groups, each once, and that the
        // login finishes even though staff and company contain each other.
        assertEquals(Set.of(new WLSUserImpl("alice"), new WLSGroupImpl("staff"), new WLSGroupImpl("company")), principals);
        // principals is the Subject's live set, so after logout it must be empty, meaning the
        // module removes everything it added.
        context.logout();
        assertEquals(Set.of(), principals);
    }

    @Test
    void failedLoginsEndInLoginException() {
        // The wrong-password failure must name the user in its message.
        assertTrue(assertThrows(LoginException.class, () -> login("alice", "wrong-password")).getMessage().contains("alice"));
        // An unknown user, a null name, a null password and a missing handler must all end in
        // LoginException, not in another exception.
        assertThrows(LoginException.class, () -> login("nobody", "wonderland"));
        assertThrows(LoginException.class, () -> login(null, "wonderland"));
        assertThrows(LoginException.class, () -> login("alice", null));
        assertThrows(LoginException.class,
            () -> context(provider.getLoginModuleConfiguration(), new Subject(), null).login());
    }

    @Test
    void abortAfterCommitUndoesIt() throws Exception {
        // Calls the module directly so that abort can come after a successful commit, an order
        // that LoginContext.login never uses.
        RDBMSLoginModule module = new RDBMSLoginModule();
        Subject subject = new Subject();
        // The options come from the provider's login entry, so the module reaches the same
        // database; the shared state map is null.
        module.initialize(subject, answer("bob", "builder1"), null, provider.getLoginModuleConfiguration().getOptions());
        assertTrue(module.login());
        assertTrue(module.commit());
        assertTrue(subject.getPrincipals().contains(new WLSUserImpl("bob")));
        // An abort after commit returns true and takes back the committed principals; a second
        // abort returns false because nothing is left to undo.
        assertTrue(module.abort());
        assertEquals(Set.of(), subject.getPrincipals());
        assertFalse(module.abort());
    }

    @Test
    void aDatabaseErrorDuringLoginHandsTheDelegateBack() throws Exception {
        // A separate bean and database, so renaming columns here cannot disturb the shared
        // provider.
        RDBMSAuthenticatorMBeanImpl bean = bean("loginerror", "1");
        RDBMSAuthenticationProviderImpl oneDelegate = new RDBMSAuthenticationProviderImpl();
        oneDelegate.initialize(bean, null);
        bean.createUser("dave", "password1", null);
        // Without the PASSWORD column, the password login and the assertion must both turn the
        // database error into LoginException.
        execute("loginerror", "ALTER TABLE RDBMS_USERS ALTER COLUMN PASSWORD RENAME TO SAVED");
        assertThrows(LoginException.class, () -> login(oneDelegate, "dave", "password1"));
        assertThrows(LoginException.class,
            () -> context(oneDelegate.getAssertionModuleConfiguration(), new Subject(), answer("dave", null)).login());
        execute("loginerror", "ALTER TABLE RDBMS_USERS ALTER COLUMN SAVED RENAME TO PASSWORD");
        // With the password column restored, the failure moves to the group membership query,
        // after the password check.
        execute("loginerror", "ALTER TABLE RDBMS_GROUP_USERS ALTER COLUMN USER_ID RENAME TO SAVED");
        assertThrows(LoginException.class, () -> login(oneDelegate, "dave", "password1"));
        execute("loginerror", "ALTER TABLE RDBMS_GROUP_USERS ALTER COLUMN SAVED RENAME TO USER_ID");
        // Another thread waits for the only delegate, which a leak would keep with this one.
        CompletableFuture<LoginContext> other = CompletableFuture.supplyAsync(() -> {
            try {
                return login(oneDelegate, "dave", "password1");
            } catch (LoginException e) {
                throw new IllegalStateException(e);
            }
        });
        // The wait is limited to 15 seconds, so if a failed login still holds the provider's
        // delegate, the test fails with a timeout instead of hanging; dave belongs to no group, so
        // he gets only his user principal.
        assertEquals(Set.of(new WLSUserImpl("dave")), other.get(15, TimeUnit.SECONDS).getSubject().getPrincipals());
    }

    @Test
    void identityAssertionAsksOnlyTheName() throws Exception {
        // Fails the login if the assertion module asks for anything besides the name, such as a
        // password.
        CallbackHandler nameOnly = callbacks -> {
            assertEquals(1, callbacks.length);
            ((NameCallback) callbacks[0]).setName("bob");
        };
        LoginContext context = context(provider.getAssertionModuleConfiguration(), new Subject(), nameOnly);
        context.login();
        assertEquals(Set.of(new WLSUserImpl("bob"), new WLSGroupImpl("other")), context.getSubject().getPrincipals());
        // Asserting a name that does not exist must also fail.
        assertThrows(LoginException.class,
            () -> context(provider.getAssertionModuleConfiguration(), new Subject(), answer("nobody", null)).login());
    }
}
