/*
 * Declares the management interface of the database authenticator, joining the standard
 * authenticator, user editor, group editor and member lister MBean interfaces with configuration
 * attributes for the database connection, schema properties, minimum password length, debug
 * logging and delegate pool size. The implementation reads the pool size and debug flag through
 * its proxy of this interface.
 */
package com.bea.p13n.security.providers.authentication;

import javax.management.InvalidAttributeValueException;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.commo.StandardInterface;
import weblogic.management.security.authentication.AuthenticatorMBean;
import weblogic.management.security.authentication.GroupEditorMBean;
import weblogic.management.security.authentication.GroupMemberListerMBean;
import weblogic.management.security.authentication.MemberGroupListerMBean;
import weblogic.management.security.authentication.UserEditorMBean;

public interface RDBMSAuthenticatorMBean
    extends StandardInterface, DescriptorBean, AuthenticatorMBean,
    UserEditorMBean, GroupEditorMBean, GroupMemberListerMBean, MemberGroupListerMBean {

    public String getProviderClassName();
    public String getDescription();
    public String getVersion();

    public String getDatabaseDriver();
    public void setDatabaseDriver(String driver) throws InvalidAttributeValueException;

    public String getDatabaseURL();
    public void setDatabaseURL(String url) throws InvalidAttributeValueException;

    public String getDatabaseUsername();
    public void setDatabaseUsername(String username) throws InvalidAttributeValueException;

    public String getDatabasePassword();
    public void setDatabasePassword(String password) throws InvalidAttributeValueException;

    public String getSchemaProperties();
    public void setSchemaProperties(String props) throws InvalidAttributeValueException;

    public int getMinimumPasswordLength();
    public void setMinimumPasswordLength(int length) throws InvalidAttributeValueException;

    /**
     * The implementation reads this once and caches it, so changing it later does not change that
     * instance's logging.
     */
    public boolean isDebug();
    public void setDebug(boolean b) throws InvalidAttributeValueException;

    /**
     * Read once when the pool is set up, where it gives both the pool size and the retry limit of
     * size + 2; a null value makes that set-up fail.
     */
    public Integer getDelegatePoolSize();
    public void setDelegatePoolSize(Integer delegatePoolSize) throws InvalidAttributeValueException;

    public String getName();

    public void setDatabasePasswordEncrypted(byte[] password);

    public byte[] getDatabasePasswordEncrypted();
}
