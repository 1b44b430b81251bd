/*
 * Holds the settings of a database-backed authentication provider as a descriptor bean: driver,
 * URL, credentials, schema properties, password rules, pool size and debug flag. Each attribute
 * has a fixed property index that ties together its field, its set flag, its default in
 * _initializeProperty, its name in Helper and its XML element name in the schema helpers. Setters
 * pass the old and new value to _postSet, and _unSet restores defaults through
 * _initializeProperty. User, group and cursor operations are not handled here: they are forwarded
 * to a customizer that the constructors build from this bean. The nested helpers hash, diff, apply
 * updates to and copy the bean, and map element names to indices.
 */
package com.bea.p13n.security.providers.authentication;

import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import weblogic.descriptor.BeanUpdateEvent;
import weblogic.descriptor.beangen.LegalChecks;
import weblogic.descriptor.internal.AbstractSchemaHelper;
import weblogic.descriptor.internal.AbstractSchemaHelper2;
import weblogic.descriptor.internal.Munger;
import weblogic.management.commo.RequiredModelMBeanWrapper;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.AuthenticatorMBeanImpl;
import weblogic.management.utils.AlreadyExistsException;
import weblogic.management.utils.InvalidCursorException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.management.utils.NotFoundException;
import weblogic.utils.collections.CombinedIterator;


/**
 * This is the concrete bean definition for RDBMSAuthenticator configuration.
 */
public class RDBMSAuthenticatorMBeanImpl extends AuthenticatorMBeanImpl implements RDBMSAuthenticatorMBean, Serializable
{
   //
   // generator constructor
   //
   
   public RDBMSAuthenticatorMBeanImpl() {
      // The superclass constructor has to run first, because root initialization uses the
      // descriptor returned by getDescriptor().
      super();
      
      
      _initializeRootBean(getDescriptor());

      // create the customizer (factory construction pattern)
      try {
        // The customizer receives this bean wrapped in a RequiredModelMBeanWrapper. Every user,
        // group, cursor and realm method below calls it, so it must exist before any of them is
        // used.
        _customizer = new RDBMSAuthenticatorImpl( new RequiredModelMBeanWrapper(this) );
      }
      catch (Exception e) {
        // Runtime exceptions are rethrown unchanged so callers see their real type; only checked
        // exceptions are wrapped.
        if (e instanceof RuntimeException)
          throw (RuntimeException)e;
        throw new UndeclaredThrowableException(e);
      }

      // do real initialization of the RDBMSAuthenticatorMBean attributes
      _initializeProperty(-1);
   }
   
   //
   // generator constructor for weblogic.descriptor.DescriptorBean
   //
   
   public RDBMSAuthenticatorMBeanImpl(weblogic.descriptor.DescriptorBean parent, int initialState) {
      // Same order as the no-argument constructor: superclass state, root initialization,
      // customizer, then defaults. The only difference is that the parent bean and initial state
      // go to the superclass.
      super( parent, initialState );
      
      
      _initializeRootBean(getDescriptor());

      // create the customizer (factory construction pattern)
      try {
        _customizer = new RDBMSAuthenticatorImpl( new RequiredModelMBeanWrapper(this) );
      }
      catch (Exception e) {
        if (e instanceof RuntimeException)
          throw (RuntimeException)e;
        throw new UndeclaredThrowableException(e);
      }

      // do real initialization of the RDBMSAuthenticatorMBean attributes
      _initializeProperty(-1);
   }
   
   /**
    * Forwarded to the customizer. InvalidParameterException and AlreadyExistsException propagate
    * unchanged, while the checked MBeanException, which this method does not declare, is rethrown
    * wrapped in UndeclaredThrowableException. The list, exists, password, description and
    * membership methods below follow the same pattern.
    */
   public void createUser(String username, String passwordEncoder, String description)
      throws InvalidParameterException, AlreadyExistsException
   {
      try
      {
         _customizer.createUser(username, passwordEncoder, description);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Get the name of the provider implementation class.
    */
   public String getProviderClassName() {
      // Returns the stored field, which _initializeProperty fills with the provider implementation
      // class name until a setter replaces it.
      return _ProviderClassName;
   }
   
   /**
    * The cursor methods getCurrentName, haveCurrent, advance and close call the customizer with no
    * try block, so only InvalidCursorException reaches the caller.
    */
   public String getCurrentName(java.lang.String cursor)
      throws InvalidCursorException
   {
      return _customizer.getCurrentName(cursor);
   }
   
   public boolean haveCurrent(java.lang.String cursor)
      throws InvalidCursorException
   {
      return _customizer.haveCurrent(cursor);
   }
   
   public boolean isProviderClassNameSet() {
      // Index 2 is ProviderClassName in Helper.getPropertyName; each isXxxSet method reads the set
      // flag of its own index in the same way.
      return _isSet(2);
   }
   
   /**
    * The group name, search attributes and limit go to the customizer unchanged, and its String
    * result is returned as is.
    */
   public String listGroupMembers(String groupName, String searchAttributes, int limit)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
          return _customizer.listGroupMembers(groupName, searchAttributes, limit);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * The regex and limit are not checked here; any rejection comes from the customizer as
    * InvalidParameterException.
    */
   public String listGroups(String regex, int limit)
      throws InvalidParameterException
   {
      try
      {
          return _customizer.listGroups(regex, limit);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public String listMemberGroups(String username)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
          return _customizer.listMemberGroups(username);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public String listUsers(String regex, int limit)
      throws InvalidParameterException
   {
      try
      {
          return _customizer.listUsers(regex, limit);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Takes both the old and the new password, unlike resetUserPassword, which takes only the new
    * one.
    */
   public void changeUserPassword(String username, String oldPassword, String newPassword)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.changeUserPassword ( username, oldPassword, newPassword );
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public void removeGroup(String groupName)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.removeGroup(groupName);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public void removeUser(String username)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.removeUser(username);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Set the name of the provider implementation class.
    */
   public void setProviderClassName(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // Plain field assignment with no _postSet call, unlike the setters further down that report
      // the old and new value.
      _ProviderClassName = value;
   }
   
   /**
    * Moves the named cursor forward; use haveCurrent and getCurrentName to read where it now
    * points.
    */
   public void advance(java.lang.String cursor)
      throws InvalidCursorException
   {
      _customizer.advance(cursor);
   }
   
   /**
    * Get the description of this Authentication Provider MBean.
    */
   public String getDescription() {
      return _Description;
   }
   
   public boolean groupExists(String groupName)
      throws InvalidParameterException
   {
      try
      {
          return _customizer.groupExists(groupName);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public boolean isDescriptionSet() {
      return _isSet(3);
   }
   
   public void resetUserPassword(String username, String password)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         // Sets a password without the old one, as opposed to changeUserPassword.
         _customizer.resetUserPassword ( username, password );
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Set the description of this Authentication Provider MBean.
    */
   public void setDescription(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // Plain assignment with no _postSet call; the default text comes from _initializeProperty
      // index 3.
      _Description = value;
   }
   
   /**
    * Set description of group.
    */
   public void setGroupDescription(String groupName, String description)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.setGroupDescription ( groupName, description );
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Set description of a user.
    */
   public void setUserDescription(String username, String description)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.setUserDescription ( username, description );
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public boolean userExists(String username)
      throws InvalidParameterException
   {
      try
      {
          return _customizer.userExists(username);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public void addMemberToGroup(String groupName, String member)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.addMemberToGroup(groupName, member);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Releases the named cursor through the customizer; InvalidCursorException passes through.
    */
   public void close(java.lang.String cursor)
      throws InvalidCursorException
   {
      _customizer.close(cursor);
   }
   
   /**
    * Gets description of group.
    */
   public String getGroupDescription(String groupName)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
          return _customizer.getGroupDescription(groupName);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Gets description of a user.
    */
   public String getUserDescription(String username)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
          return _customizer.getUserDescription(username);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Creates a group.
    */
   public void createGroup(String groupName, String description)
      throws InvalidParameterException, AlreadyExistsException
   {
      try
      {
         _customizer.createGroup(groupName, description);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Get the version of this Authentication Provider MBean.
    */
   public String getVersion() {
      return _Version;
   }
   
   public boolean isVersionSet() {
      return _isSet(4);
   }
   
   /**
    * Set the version of this Authentication Provider MBean.
    */
   public void setVersion(String value)
      throws javax.management.InvalidAttributeValueException
   {
      _Version = value;
   }
   
   /**
    * The class name of the JDBC driver used to access the database. This defaults
    * to the PointBase driver.
    */
   public String getDatabaseDriver() {
      // Until set, this is the default driver class name that _initializeProperty assigns for
      // index 9.
      return _DatabaseDriver;
   }
   
   /**
    * Gets the realm to which the provider belongs.
    */
   public weblogic.management.security.RealmMBean getRealm() {
      // The realm is read from the customizer, not from the _Realm field that setRealm writes.
      return _customizer.getRealm();
   }
   
   public boolean isDatabaseDriverSet() {
      return _isSet(9);
   }
   
   /**
    * The recursive flag is passed through unchanged, so whether nested groups count is decided by
    * the customizer.
    */
   public boolean isMember(String groupName, String member, boolean recursive)
      throws NotFoundException, InvalidParameterException
   {
      try
      {
          return _customizer.isMember(groupName, member, recursive);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   public boolean isRealmSet() {
      return _isSet(5);
   }
   
   public void removeMemberFromGroup(String groupName, String member)
      throws InvalidParameterException, NotFoundException
   {
      try
      {
         _customizer.removeMemberFromGroup(groupName, member);
      }
      catch (javax.management.MBeanException e)
      {
         throw new java.lang.reflect.UndeclaredThrowableException(e);
      }
   }
   
   /**
    * Sets the realm to which the provider belongs.
    */
   public void setRealm(weblogic.management.security.RealmMBean value)
      throws javax.management.InvalidAttributeValueException
   {
      // Plain assignment to _Realm with no _postSet; getRealm does not read this field.
      _Realm = value;
   }
   
   /**
    * the name of this RDBMSAuthenticationProviderMBean
    */
   public String getName() {
      return _Name;
   }
   
   public boolean isNameSet() {
      return _isSet(6);
   }
   
   /**
    * The class name of the JDBC driver used to access the database. This defaults
    * to the PointBase driver.
    */
   public void setDatabaseDriver(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // The old value is captured before assignment so that _postSet gets both values for index 9
      // and can record the change and mark the property set.
      String old = _DatabaseDriver;
      
      
      _DatabaseDriver = value;
      _postSet(9, old, value);
   }
   
   /**
    * the URL for the JDBC database. This defaults to the PointBase database URL.
    * The default value is:
    * <em>jdbc:pointbase:server://localhost:9093/weblogic_eval</em>
    */
   public String getDatabaseURL() {
      return _DatabaseURL;
   }
   
   public boolean isDatabaseURLSet() {
      return _isSet(10);
   }
   
   //
   // setter with change notification
   //
   
   public void setName(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // Surrounding whitespace is trimmed before storing; null stays null. For example, " Auth1 "
      // is stored as "Auth1", and _postSet(6) receives the previous name and "Auth1".
      if (value != null) {
        value = value.trim(); 
      }
      String old = _Name;
      
         
      _Name = value;
      _postSet(6, old, value);
   }
   
   /**
    * the object name of provider for compatibility lookup
    */
   public String getCompatibilityObjectName() {
      // Read from the customizer rather than from _CompatibilityObjectName, which
      // setCompatibilityObjectName writes.
      return _customizer.getCompatibilityObjectName();
   }
   
   public boolean isCompatibilityObjectNameSet() {
      return _isSet(7);
   }
   
   //
   // setter with change notification
   //
   
   /**
    * set the object name of provider for compatibility lookup
    */
   public void setCompatibilityObjectName(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // Trimmed like setName; null is stored as null and reported under index 7.
      if (value != null) {
        value = value.trim(); 
      }
      String old = _CompatibilityObjectName;
      
         
      _CompatibilityObjectName = value;
      _postSet(7, old, value);
   }
   
   //
   // setter with change notification
   //
   
   /**
    * the URL for the JDBC database. This defaults to the PointBase database URL.
    * The default value is:
    * <em>jdbc:pointbase:server://localhost:9093/weblogic_eval</em>
    */
   public void setDatabaseURL(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // No trimming or format check: the URL is stored exactly as given and reported under index
      // 10.
      String old = _DatabaseURL;
      
      
      _DatabaseURL = value;
      _postSet(10, old, value);
   }
   
   /**
    * the user that connections are made to the database with.
    */
   public String getDatabaseUsername() {
      return _DatabaseUsername;
   }
   
   public boolean isDatabaseUsernameSet() {
      return _isSet(11);
   }
   
   //
   // setter with change notification
   //
   
   /**
    * the user that connections are made to the database with.
    */
   public void setDatabaseUsername(String value)
      throws javax.management.InvalidAttributeValueException
   {
      String old = _DatabaseUsername;
      
      
      _DatabaseUsername = value;
      _postSet(11, old, value);
   }
   
   /**
    * password for the database user.
    */
   public String getDatabasePassword() {
      // No clear-text field is read: the stored encrypted bytes are decrypted with the property
      // name as context. The result is null when no encrypted value is stored.
      byte[] bytes = this.getDatabasePasswordEncrypted();
      return bytes == null? null: this._decrypt("DatabasePassword",bytes);
   }
   
   public boolean isDatabasePasswordSet() {
      // The clear-text password has no set flag of its own here; it reports the flag of
      // DatabasePasswordEncrypted, index 17.
      return isDatabasePasswordEncryptedSet();
   }
   
   /**
    * password for the database user.
    */
   public void setDatabasePassword(String value)
      throws javax.management.InvalidAttributeValueException
   {
      // The value is encrypted and then stored through setDatabasePasswordEncrypted, so that
      // setter's production-mode check, array clearing and _postSet apply. Passing null stores
      // null.
      this.setDatabasePasswordEncrypted(value == null? null: this._encrypt("DatabasePassword",value));
   }
   
   /**
    * Schema properties. The default values are for the PointBase database.
    */
   public String getSchemaProperties() {
      return _SchemaProperties;
   }
   
   public boolean isSchemaPropertiesSet() {
      return _isSet(13);
   }
   
   //
   // setter with change notification
   //
   
   /**
    * Schema properties. The default values are for the PointBase database.
    */
   public void setSchemaProperties(String value)
      throws javax.management.InvalidAttributeValueException
   {
      String old = _SchemaProperties;
      
      
      _SchemaProperties = value;
      // Stored verbatim as one string; nothing here parses the semicolon-separated pairs.
      _postSet(13, old, value);
   }
   
   /**
    * the minimum allowable password length. This defaults to 8.
    */
   public int getMinimumPasswordLength() {
      return _MinimumPasswordLength;
   }
   
   public boolean isMinimumPasswordLengthSet() {
      return _isSet(14);
   }
   
   //
   // setter with change notification
   //
   
   public void setMinimumPasswordLength(int value)
      throws javax.management.InvalidAttributeValueException
   {
      // The check runs with a lower bound of 0 before any field changes, so if it throws, the
      // current length stays in place and _postSet is not called. 0 itself is accepted.
      LegalChecks.checkMin("MinimumPasswordLength", value, 0);
      int old = _MinimumPasswordLength;
         
      _MinimumPasswordLength = value;
      _postSet(14, old, value);
   }
   
   /**
    * Get the debug setting.
    */
   public boolean isDebug() {
      return _Debug;
   }
   
   public boolean isDebugSet() {
      return _isSet(15);
   }
   
   //
   // setter with change notification
   //
   
   /**
    * Set the debug setting.
    */
   public void setDebug(boolean value)
      throws javax.management.InvalidAttributeValueException
   {
      // A primitive boolean is reported to _postSet, so the change record for index 15 holds the
      // old and new flag.
      boolean old = _Debug;
      
      
      _Debug = value;
      _postSet(15, old, value);
   }
   
   /**
    * The size of the delegate pool.
    */
   public java.lang.Integer getDelegatePoolSize() {
      // Can return null if null was set; the default from _initializeProperty is 5.
      return _DelegatePoolSize;
   }
   
   public boolean isDelegatePoolSizeSet() {
      return _isSet(16);
   }
   
   //
   // setter with change notification
   //
   
   /**
    * The size of the delegate pool.
    */
   public void setDelegatePoolSize(java.lang.Integer value)
      throws javax.management.InvalidAttributeValueException
   {
      java.lang.Integer old = _DelegatePoolSize;
      
      
      _DelegatePoolSize = value;
      _postSet(16, old, value);
   }
   
   /**
    * encrypted password for the database user.
    */
   public byte[] getDatabasePasswordEncrypted() {
      // Returns the result of the helper's _cloneArray rather than the field itself. Null when
      // nothing is stored.
      return _getHelper()._cloneArray( _DatabasePasswordEncrypted );
   }
   
   /**
    * Returns a String with the encrypted value for the bean's property <i>DatabasePasswordEncrypted</i>
    */
   public String getDatabasePasswordEncryptedAsString() {
      // new String(byte[]) decodes with the platform default charset, as getBytes() encodes in
      // setDatabasePasswordEncryptedAsString, so a round trip relies on both sides using the same
      // default.
      byte[] result = getDatabasePasswordEncrypted();
      return result==null ? null : new String(result);
   }
   
   public boolean isDatabasePasswordEncryptedSet() {
      return _isSet(17);
   }
   
   /**
    * Sets a String with the encrypted value for the bean's property <i>DatabasePasswordEncrypted</i>
    */
   public void setDatabasePasswordEncryptedAsString(String val) {
      // setDatabasePasswordEncrypted declares no checked exceptions, so in practice only runtime
      // exceptions arrive here. An example is the IllegalArgumentException from the
      // production-mode check, which is rethrown unchanged.
      try {
        setDatabasePasswordEncrypted( val==null ? null : val.getBytes() );
      }
      catch (Exception e) {
        if (e instanceof RuntimeException)
          throw (RuntimeException)e;
        throw new UndeclaredThrowableException(e);
      }
   }
   
   //
   // generator stub logic 
   //
   
   public Object _getKey() {
      // Adds nothing to the superclass key.
      return super._getKey();
   }
   
   //
   // generator stub logic 
   //
   
   public void _validate() throws IllegalArgumentException {
      // No checks of its own: per-value limits such as the minimum password length are enforced in
      // the setters instead.
      super._validate();
   }
   
   //
   // setter with change notification
   //
   
   /**
    * encrypted password for the database user.
    */
   public void setDatabasePasswordEncrypted(byte[] value)
   {
      // Captured before the stored array is cleared and replaced, so _postSet receives the
      // previous array reference for index 17.
      byte[] old = _DatabasePasswordEncrypted;
      // In production mode a non-null value must already count as encrypted by _isEncrypted, or
      // the call fails before any state changes. Null is accepted in every mode.
      if ( _isProductionModeEnabled() && value != null && ! _isEncrypted(value) )
        throw new IllegalArgumentException("In production mode, it's not allowed to set a clear text value to the property: DatabasePasswordEncrypted of RDBMSAuthenticatorMBean");
      // The old array is passed to the helper's _clearArray before the field is pointed at the new
      // one.
      _getHelper()._clearArray(_DatabasePasswordEncrypted);
        
      _DatabasePasswordEncrypted = _getHelper()._cloneArray(value);
      _postSet(17, old, value);
   }
   
   /**
    * When _initializeProperty knows the index, the default is restored and only the set flag is
    * cleared. For any other index, such as 0, 1 or 8, it returns false and the superclass handles
    * the reset. For example, _unSet(14) puts the minimum password length back to 8 and marks it
    * unset.
    */
   protected void _unSet(int propIndex) {
       if (!_initializeProperty(propIndex)) {
           super._unSet(propIndex);
       }
       else _markSet(propIndex, false);
   }
   
   protected weblogic.descriptor.internal.AbstractDescriptorBeanHelper _createHelper() {
     // Supplies the Helper below, which holds the property-specific logic for hashing, diffing,
     // updates and copying.
     return new Helper(this);
   }
   
   /**
    * Keeps a typed reference to the bean so it can call this class's getters and setters without
    * casting each time.
    */
   protected static class Helper extends AuthenticatorMBeanImpl.Helper {
      private RDBMSAuthenticatorMBeanImpl bean;
      
      protected Helper(RDBMSAuthenticatorMBeanImpl bean) {
        super(bean);
        this.bean = bean;
      }
      
      public String getPropertyName(int propIndex)
      {
        // Maps the indices this class owns (2 to 7 and 9 to 17) to property names; any other index
        // is resolved by the superclass helper. Must stay consistent with getPropertyIndex below.
        switch (propIndex)
        {
           case 2:
              return "ProviderClassName";
           
           case 13:
              return "SchemaProperties";
           
           case 3:
              return "Description";
           
           case 4:
              return "Version";
           
           case 5:
              return "Realm";
           
           case 9:
              return "DatabaseDriver";
           
           case 10:
              return "DatabaseURL";
           
           case 7:
              return "CompatibilityObjectName";
           
           case 6:
              return "Name";
           
           case 11:
              return "DatabaseUsername";
           
           case 12:
              return "DatabasePassword";
           
           case 14:
              return "MinimumPasswordLength";
           
           case 15:
              return "Debug";
           
           case 16:
              return "DelegatePoolSize";
           
           case 17:
              return "DatabasePasswordEncrypted";
           
           default:
              return super.getPropertyName( propIndex );
        }
      }
      
      public int getPropertyIndex(java.lang.String propName)
      {
   	 // Reverse of getPropertyName, matched by exact, case-sensitive name. propName must not be
   	 // null because equals is called on it. Names not listed fall to the superclass.
   	 if ( propName.equals("CompatibilityObjectName")) {
   		 return 7;
   	 }
     else if ( propName.equals("DatabaseDriver")) {
    		 return 9;
    	 }
     else if ( propName.equals("DatabasePassword")) {
    		 return 12;
    	 }
     else if ( propName.equals("DatabasePasswordEncrypted")) {
    		 return 17;
    	 }
     else if ( propName.equals("DatabaseURL")) {
    		 return 10;
    	 }
     else if ( propName.equals("DatabaseUsername")) {
    		 return 11;
    	 }
     else if ( propName.equals("DelegatePoolSize")) {
    		 return 16;
    	 }
     else if ( propName.equals("Description")) {
    		 return 3;
    	 }
     else if ( propName.equals("MinimumPasswordLength")) {
    		 return 14;
    	 }
     else if ( propName.equals("Name")) {
    		 return 6;
    	 }
     else if ( propName.equals("ProviderClassName")) {
    		 return 2;
    	 }
     else if ( propName.equals("Realm")) {
    		 return 5;
    	 }
     else if ( propName.equals("SchemaProperties")) {
    		 return 13;
    	 }
     else if ( propName.equals("Version")) {
    		 return 4;
    	 }
     else if ( propName.equals("Debug")) {
    		 return 15;
    	 }
     return super.getPropertyIndex(propName);
      }
      
      public Iterator getChildren() {
         // The list stays empty, so the combined iterator yields no children; no property of this
         // class is a child bean.
         List iterators = new ArrayList();
         
         return new CombinedIterator(iterators);
      }
      
      protected long computeHashValue(CRC32 crc) {
      	 try {
      	 	// Builds a string of name and value for each property whose set flag is on, then feeds
      	 	// its bytes into the given CRC32 and returns its value. Unset properties add nothing.
      	 	// For example, with only Name set to "A1" and a superclass result of 0, the text
      	 	// hashed is "NameA1".
      	 	StringBuffer sb = new StringBuffer();
      	 
      	 	
      	 	// A nonzero superclass result is put at the front of the text, so inherited state also
      	 	// affects the hash; a result of 0 adds nothing.
      	 	long retVal = super.computeHashValue(crc);
      	 	if (retVal != 0) {
      		 	sb.append(String.valueOf(retVal));
      	 	}
      	 	
      	 	
      		if (bean.isCompatibilityObjectNameSet()) {
				sb.append( "CompatibilityObjectName" );
				sb.append( String.valueOf(bean.getCompatibilityObjectName()) );
			}
      	 	if (bean.isDatabaseDriverSet()) {
				sb.append( "DatabaseDriver" );
				sb.append( String.valueOf(bean.getDatabaseDriver()) );
			}
        	if (bean.isDatabasePasswordSet()) {
				sb.append( "DatabasePassword" );
				sb.append( String.valueOf(bean.getDatabasePassword()) );
			}
        	if (bean.isDatabasePasswordEncryptedSet()) {
				sb.append( "DatabasePasswordEncrypted" );
				// The bytes are copied and sorted before formatting, so only the byte values
				// count, not their order. For example, {3, 1} and {1, 3} both give "[1, 3]".
				sb.append( java.util.Arrays.toString(weblogic.utils.ArrayUtils.copyAndSort( bean.getDatabasePasswordEncrypted() )) );
			}
        	if (bean.isDatabaseURLSet()) {
				sb.append( "DatabaseURL" );
				sb.append( String.valueOf(bean.getDatabaseURL()) );
			}
        	if (bean.isDatabaseUsernameSet()) {
				sb.append( "DatabaseUsername" );
				sb.append( String.valueOf(bean.getDatabaseUsername()) );
			}
        	if (bean.isDelegatePoolSizeSet()) {
				sb.append( "DelegatePoolSize" );
				sb.append( String.valueOf(bean.getDelegatePoolSize()) );
			}
        	if (bean.isDescriptionSet()) {
				sb.append( "Description" );
				sb.append( String.valueOf(bean.getDescription()) );
			}
        	if (bean.isMinimumPasswordLengthSet()) {
				sb.append( "MinimumPasswordLength" );
				sb.append( String.valueOf(bean.getMinimumPasswordLength()) );
			}
        	if (bean.isNameSet()) {
				sb.append( "Name" );
				sb.append( String.valueOf(bean.getName()) );
			}
        	if (bean.isProviderClassNameSet()) {
				sb.append( "ProviderClassName" );
				sb.append( String.valueOf(bean.getProviderClassName()) );
			}
  			if (bean.isRealmSet()) {
				sb.append( "Realm" );
				sb.append( String.valueOf(bean.getRealm()) );
			}
			if (bean.isSchemaPropertiesSet()) {
				sb.append( "SchemaProperties" );
				sb.append( String.valueOf(bean.getSchemaProperties()) );
			}
  			if (bean.isVersionSet()) {
				sb.append( "Version" );
				sb.append( String.valueOf(bean.getVersion()) );
			}
			if (bean.isDebugSet()) {
				sb.append( "Debug" );
				sb.append( String.valueOf(bean.isDebug()) );
			}
	 	
	 	
	 		// getBytes() uses the platform default charset to turn the text into the CRC input.
	 		crc.update(sb.toString().getBytes());
      	 	return crc.getValue();
      	 }
      	 catch (Exception e) {
      	 	// Any exception, including a runtime one, is turned into an AssertionError that keeps
      	 	// the original as its cause.
      	 	throw (Error) new AssertionError("Impossible Exception").initCause(e);
      	 }
      }
      
      protected void computeDiff(weblogic.descriptor.internal.AbstractDescriptorBean initialBean) {
      	try {
        	// The superclass compares inherited properties first; then the properties listed below
        	// are compared between this bean and the initial one. A wrong bean type makes the cast
        	// fail, and that ClassCastException ends up as an AssertionError.
        	super.computeDiff(initialBean);

        	RDBMSAuthenticatorMBeanImpl original = (RDBMSAuthenticatorMBeanImpl) initialBean;
        	computeDiff("CompatibilityObjectName",this.bean.getCompatibilityObjectName(),original.getCompatibilityObjectName(),false);
			computeDiff("DatabaseDriver",this.bean.getDatabaseDriver(),original.getDatabaseDriver(),false);
			computeDiff("DatabasePasswordEncrypted",this.bean.getDatabasePasswordEncrypted(),original.getDatabasePasswordEncrypted(),false);
			computeDiff("DatabaseURL",this.bean.getDatabaseURL(),original.getDatabaseURL(),false);
			computeDiff("DatabaseUsername",this.bean.getDatabaseUsername(),original.getDatabaseUsername(),false);
			computeDiff("DelegatePoolSize",this.bean.getDelegatePoolSize(),original.getDelegatePoolSize(),false);
			computeDiff("MinimumPasswordLength",this.bean.getMinimumPasswordLength(),original.getMinimumPasswordLength(),false);
			computeDiff("Name",this.bean.getName(),original.getName(),false);
			computeDiff("SchemaProperties",this.bean.getSchemaProperties(),original.getSchemaProperties(),false);
			// Compared as booleans, unlike the object and array values above.
			computeDiff("Debug",this.bean.isDebug(),original.isDebug(),false);
      	}
      	catch (Exception e) {
        	throw (Error) new AssertionError("Impossible Exception").initCause(e);
      	}
      }
      
      protected void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update) {
      	try {
        	// The source bean is the live one being changed; the proposed bean only supplies the
        	// new values.
        	RDBMSAuthenticatorMBeanImpl original = (RDBMSAuthenticatorMBeanImpl) event.getSourceBean();
        	RDBMSAuthenticatorMBeanImpl proposed = (RDBMSAuthenticatorMBeanImpl) event.getProposedBean();
		   
        	// Derived updates are ignored before any name is matched, so only direct updates
        	// change the source bean.
        	String propName = update.getPropertyName();
		   
        	//
        	// No logic if this update is a derived update
        	//
        	if (update.isDerivedUpdate()) return;
		   
        
			if (propName.equals("CompatibilityObjectName")) {
				// Only the set flag for index 7 is adjusted; no value is copied from the proposed
				// bean.
				original._conditionalUnset(update.isUnsetUpdate(), 7);
			}
			else if (propName.equals("DatabaseDriver")) {
				// The value is copied through the public setter so _postSet runs, and then the set
				// flag is cleared if the update is an unset. The index must match the property,
				// here 9.
				original.setDatabaseDriver(proposed.getDatabaseDriver());
				original._conditionalUnset(update.isUnsetUpdate(), 9);
			}
			else if (propName.equals("DatabasePassword")) {
			}
			else if (propName.equals("DatabasePasswordEncrypted")) {
				// Goes through the setter, so in production mode the proposed bytes must pass
				// _isEncrypted and the old array is cleared.
				original.setDatabasePasswordEncrypted(proposed.getDatabasePasswordEncrypted());
				original._conditionalUnset(update.isUnsetUpdate(), 17);
			}
			else if (propName.equals("DatabaseURL")) {
				original.setDatabaseURL(proposed.getDatabaseURL());
				original._conditionalUnset(update.isUnsetUpdate(), 10);
			}
			else if (propName.equals("DatabaseUsername")) {
				original.setDatabaseUsername(proposed.getDatabaseUsername());
				original._conditionalUnset(update.isUnsetUpdate(), 11);
			}
			else if (propName.equals("DelegatePoolSize")) {
				original.setDelegatePoolSize(proposed.getDelegatePoolSize());
				original._conditionalUnset(update.isUnsetUpdate(), 16);
			}
			else if (propName.equals("Description")) {
			}
			else if (propName.equals("MinimumPasswordLength")) {
				// The setter runs the check against 0 again, so a negative proposed value would
				// throw here.
				original.setMinimumPasswordLength(proposed.getMinimumPasswordLength());
				original._conditionalUnset(update.isUnsetUpdate(), 14);
			}
			else if (propName.equals("Name")) {
				// setName trims again; a value already trimmed by the proposed bean stays the
				// same.
				original.setName(proposed.getName());
				original._conditionalUnset(update.isUnsetUpdate(), 6);
			}
			else if (propName.equals("ProviderClassName")) {
			}
  			else if (propName.equals("Realm")) {
			}
			else if (propName.equals("SchemaProperties")) {
				original.setSchemaProperties(proposed.getSchemaProperties());
				original._conditionalUnset(update.isUnsetUpdate(), 13);
			}
  			else if (propName.equals("Version")) {
			}
			else if (propName.equals("Debug")) {
				original.setDebug(proposed.isDebug());
				original._conditionalUnset(update.isUnsetUpdate(), 15);
			}
			else {
				// Names with empty branches above (DatabasePassword, Description,
				// ProviderClassName, Realm, Version) are consumed without effect and never reach
				// the superclass. Only names not listed here are passed on.
				super.applyPropertyUpdate(event, update);
			}
      	}
      	catch (RuntimeException re) {
      		// Runtime exceptions from the setters, such as IllegalArgumentException, pass through
      		// unchanged; checked ones become AssertionError.
      		throw re;
      	}
      	catch (Exception e) {
        	throw (Error) new AssertionError("Impossible Exception").initCause(e);
      	}
      }
      
      protected weblogic.descriptor.internal.AbstractDescriptorBean finishCopy(weblogic.descriptor.internal.AbstractDescriptorBean initialSource, boolean includeObsolete, java.util.List excludeProps) {
        
      	try {
        	// initialSource is the copy being filled, not the source. The superclass fills
        	// inherited properties first, and then each local property is copied through its
        	// setter only if it is set on this bean and not in excludeProps. A null excludeProps
        	// excludes nothing, and unset properties keep the copy's defaults.
        	RDBMSAuthenticatorMBeanImpl copy = (RDBMSAuthenticatorMBeanImpl)initialSource;
        
        	super.finishCopy(copy, includeObsolete, excludeProps);
        
        	if ((excludeProps == null || !excludeProps.contains("CompatibilityObjectName")) && this.bean.isCompatibilityObjectNameSet()) {
				// the compatibility object name is not copied
			}
			if ((excludeProps == null || !excludeProps.contains("DatabaseDriver")) && this.bean.isDatabaseDriverSet()) {
				copy.setDatabaseDriver(this.bean.getDatabaseDriver());
			}
			if ((excludeProps == null || !excludeProps.contains("DatabasePasswordEncrypted")) && this.bean.isDatabasePasswordEncryptedSet()) {

				// The array is cloned before it is handed to the copy's setter, so the two beans
				// do not share one byte array.
				byte[] b = this.bean.getDatabasePasswordEncrypted();
				copy.setDatabasePasswordEncrypted( b==null? null: b.clone());

			}
			if ((excludeProps == null || !excludeProps.contains("DatabaseURL")) && this.bean.isDatabaseURLSet()) {
				copy.setDatabaseURL(this.bean.getDatabaseURL());
			}
			if ((excludeProps == null || !excludeProps.contains("DatabaseUsername")) && this.bean.isDatabaseUsernameSet()) {
				copy.setDatabaseUsername(this.bean.getDatabaseUsername());
			}
			if ((excludeProps == null || !excludeProps.contains("DelegatePoolSize")) && this.bean.isDelegatePoolSizeSet()) {
				copy.setDelegatePoolSize(this.bean.getDelegatePoolSize());
			}
			if ((excludeProps == null || !excludeProps.contains("MinimumPasswordLength")) && this.bean.isMinimumPasswordLengthSet()) {
				copy.setMinimumPasswordLength(this.bean.getMinimumPasswordLength());
			}
			if ((excludeProps == null || !excludeProps.contains("Name")) && this.bean.isNameSet()) {
				copy.setName(this.bean.getName());
			}
			if ((excludeProps == null || !excludeProps.contains("SchemaProperties")) && this.bean.isSchemaPropertiesSet()) {
				copy.setSchemaProperties(this.bean.getSchemaProperties());
			}
			if ((excludeProps == null || !excludeProps.contains("Debug")) && this.bean.isDebugSet()) {
				copy.setDebug(this.bean.isDebug());
			}
        	// Returns the same object that was passed in as initialSource.
        	return copy;
      	}
      	catch (RuntimeException re) {
      		throw re;
      	}
      	catch (Exception e) {
        	throw (Error) new AssertionError("Impossible Exception").initCause(e);
      	}
      }
      
      protected void inferSubTree(Class clazz, Object annotation) {
        // After the superclass walk, the realm returned by getRealm, which comes from the
        // customizer, is also searched.
        super.inferSubTree(clazz, annotation);
        inferSubTree(bean.getRealm(), clazz, annotation);
      }
   }
   
   //
   // customizer instance
   //
   
   private RDBMSAuthenticatorImpl _customizer;
   /**
    * Each field below has a property index: its default comes from _initializeProperty, and its
    * element name from _getElementName.
    */
   private String _CompatibilityObjectName;
   private String _DatabaseDriver;
   private String _DatabasePassword;
   /**
    * Replaced only through setDatabasePasswordEncrypted, which clears the previous array before
    * storing the new one.
    */
   private byte[] _DatabasePasswordEncrypted;
   private String _DatabaseURL;
   private String _DatabaseUsername;
   private boolean _Debug;
   /**
    * An Integer, so it may hold null; the default is 5.
    */
   private Integer _DelegatePoolSize;
   private String _Description;
   /**
    * Lower-bounded by the check in setMinimumPasswordLength; the default is 8.
    */
   private int _MinimumPasswordLength;
   private String _Name;
   private String _ProviderClassName;
   /**
    * Written by setRealm and _initializeProperty; getRealm reads the customizer instead.
    */
   private RealmMBean _Realm;
   private String _SchemaProperties;
   private String _Version;
   
   /**
    * A negative index means the constructor is calling: the switch starts at case 7, the first
    * case, and falls through all fifteen cases, setting every default, then returns true. With a
    * specific index, only that case runs and the method returns true; an unknown index hits
    * default and returns false. For example, _initializeProperty(10) resets the URL, while
    * _initializeProperty(8) returns false so _unSet defers to the superclass.
    */
   private boolean _initializeProperty(int propIndex) {
      boolean calledByConstructor = propIndex < 0;
      if (calledByConstructor) {
        // start at the first case and fall through to initialize every property
        propIndex = 7;
      }
      try {
        switch (propIndex) {
			case 7:
			   _CompatibilityObjectName = null;
			   if (!calledByConstructor) {return true;}
			case 9:
			   // Default driver class name for index 9, returned until setDatabaseDriver is
			   // called.
			   _DatabaseDriver = "com.pointbase.jdbc.jdbcUniversalDriver";
			   if (!calledByConstructor) {return true;}
			case 12:
			   _DatabasePassword = null;
			   if (!calledByConstructor) {return true;}
			case 17:
			   _DatabasePasswordEncrypted = null;
			   if (!calledByConstructor) {return true;}
			case 10:
			   _DatabaseURL = "jdbc:pointbase:server://localhost:9093/weblogic_eval";
			   if (!calledByConstructor) {return true;}
			case 11:
			   _DatabaseUsername = null;
			   if (!calledByConstructor) {return true;}
			case 16:
			   // Default pool size for index 16.
			   _DelegatePoolSize =  new Integer(5) ;
			   if (!calledByConstructor) {return true;}
			case 3:
			   _Description = "An RDBMS-based authentication provider.";
			   if (!calledByConstructor) {return true;}
			case 14:
			   // Default minimum length, which satisfies the lower bound of 0 checked in the
			   // setter.
			   _MinimumPasswordLength =  8 ;
			   if (!calledByConstructor) {return true;}
			case 6:
			   _Name = "RDBMSAuthenticator";
			   if (!calledByConstructor) {return true;}
			case 2:
			   _ProviderClassName = "com.bea.p13n.security.providers.authentication.RDBMSAuthenticationProviderImpl";
			   if (!calledByConstructor) {return true;}
			case 5:
			   _Realm = null;
			   if (!calledByConstructor) {return true;}
			case 13:
			   // Default schema properties for index 13, stored as a single string.
			   _SchemaProperties = "user=WEBLOGIC;password=WEBLOGIC;server=jdbc:pointbase:server://localhost:9093/weblogic_eval";
			   if (!calledByConstructor) {return true;}
			case 4:
			   _Version = "1.0";
			   if (!calledByConstructor) {return true;}
			case 15:
			   _Debug =  false ;
			   if (!calledByConstructor) {return true;}
			   // The last case, so once the fall-through from the constructor reaches it, every
			   // property has its default.
			   break;
        	
        	default:
        	   break;
       	 }
        // Reached only after the constructor's full pass (true) or through default for an unknown
        // index (false).
        return calledByConstructor;
      }
      catch (RuntimeException re) {
        throw re;
      }
      catch (Exception e) {
        // Any exception that is not a runtime exception becomes an AssertionError with the
        // original as cause.
        throw (Error) new AssertionError("Impossible Exception").initCause(e);
      }
   }

   public boolean _isAnythingSet() {
       return super._isAnythingSet();
   }
   
   public Munger.SchemaHelper _getSchemaHelper() {
		// A new SchemaHelper is created on every call, while _getSchemaHelper2 returns one shared
		// static instance.
		return new SchemaHelper();
	}
   
   /**
    * Maps each property index to its hyphenated XML element name; unknown indices go to the
    * superclass. Must match the names that SchemaHelper and SchemaHelper2 map back to the same
    * indices.
    */
   public String _getElementName(int propIndex) {
      switch (propIndex) {
      case 7:
      	return "compatibility-object-name";
	  case 9:
	  	return "database-driver";
	  case 12:
	  	return "database-password";
	  case 17:
	  	return "database-password-encrypted";
	  case 10:
	  	return "database-url";
	  case 11:
	  	return "database-username";
	  case 16:
	  	return "delegate-pool-size";
	  case 3:
	  	return "description";
	  case 14:
	  	return "minimum-password-length";
	  case 6:
	  	return "name";
	  case 2:
	  	return "provider-class-name";
	  case 5:
	  	return "realm";
	  case 13:
	  	return "schema-properties";
	  case 4:
	  	return "version";
	  case 15:
	  	return "debug";
        default:
           return super._getElementName( propIndex );
      }
   }
   
   protected java.lang.String getTargetNamespace()
   {
   	  // Fixed namespace string used for this bean's elements.
   	  return "http://www.bea.com/ns/wlp/90/security/p13n";
   }
   
   /**
    * Resolves XML element names to property indices and says which indices hold arrays.
    */
   public static class SchemaHelper extends AbstractSchemaHelper implements Munger.SchemaHelper
   {
   	  public int getPropertyIndex(java.lang.String name) {
   	    // The switch on length first means only names of that length are compared. For example,
   	    // "database-url" has 12 characters and gives 10. A 17-character name is tested against
   	    // three candidates, and a name matching none of them falls to the superclass.
   	    switch (name.length()) { 
	      case 4:
	        if (name.equals("name")) { return 6; }
	        break;
	      case 5:
	        if (name.equals("realm")) { return 5; }
	        if (name.equals("debug")) { return 15; }
	        break;
	      case 7:
	        if (name.equals("version")) { return 4; }
	        break;
	      case 11:
	        if (name.equals("description")) { return 3; }
	        break;
	      case 12:
	        if (name.equals("database-url")) { return 10; }
	        break;
	      case 15:
	        if (name.equals("database-driver")) { return 9; }
	        break;
	      case 17:
	        if (name.equals("database-password")) { return 12; }
	        if (name.equals("database-username")) { return 11; }
	        if (name.equals("schema-properties")) { return 13; }
	        break;
	      case 18:
	        if (name.equals("delegate-pool-size")) { return 16; }
	        break;
	      case 19:
	        if (name.equals("provider-class-name")) { return 2; }
	        break;
	      case 23:
	        if (name.equals("minimum-password-length")) { return 14; }
	        break;
	      case 25:
	        if (name.equals("compatibility-object-name")) { return 7; }
	        break;
	      case 27:
	        if (name.equals("database-password-encrypted")) { return 17; }
	        break;
	      default:
	        break;
	    }
	    return super.getPropertyIndex(name);
	  }
   	  
   	  /**
   	   * Only index 17, the encrypted password bytes, is reported as an array. Indices 0, 1 and 8
   	   * are answered false here without asking the superclass.
   	   */
   	  public boolean isArray(int propIndex) {
   	  	switch (propIndex)
   	  	{
   	  		 case 0:
   	  		    return false;
   	  		 case 1:
   	  		    return false;
   	  		 case 8:
   	  		    return false;
   	  		 case 7:
   	  		    return false;
   	  		 case 9:
   	  		    return false;
   	  		 case 12:
   	  		    return false;
   	  		 case 17:
   	  		    return true;
   	  		 case 10:
   	  		    return false;
   	  		 case 11:
   	  		    return false;
   	  		 case 16:
   	  		    return false;
   	  		 case 3:
   	  		    return false;
   	  		 case 14:
   	  		    return false;
   	  		 case 6:
   	  		    return false;
   	  		 case 2:
   	  		    return false;
   	  		 case 5:
   	  		    return false;
   	  		 case 13:
   	  		    return false;
   	  		 case 4:
   	  		    return false;
   	  		 case 15:
   	  		    return false;
   	  		default:
            	return super.isArray(propIndex);
   	  	}
   	  }
   	  	
   	  /**
   	   * No local cases, so every index is answered by the superclass; getSchemaHelper below works
   	   * the same way.
   	   */
   	  public boolean isBean(int propIndex) {
   	  	switch (propIndex)
   	  	{
   	  		default:
            	return super.isBean( propIndex );
   	  	}
   	  }
   	  	
   	  public Munger.SchemaHelper getSchemaHelper(int propIndex) {
   	  	switch (propIndex)
   	  	{
   	  		default:
            	return super.getSchemaHelper( propIndex );
   	  	}
   	  }
   }
   
   /**
    * One instance is created when the class loads and shared by all beans through
    * _getSchemaHelper2.
    */
   private static SchemaHelper2 _schemaHelper =  new SchemaHelper2();
   
   public weblogic.descriptor.internal.SchemaHelper _getSchemaHelper2() {
		return _schemaHelper;
   }
   
	/**
	 * Same name-to-index lookup as SchemaHelper, plus the root element name and
	 * index-to-element-name mapping. Its isArray defers every index to the superclass, unlike
	 * SchemaHelper.isArray.
	 */
	public static class SchemaHelper2 extends AbstractSchemaHelper2 implements weblogic.descriptor.internal.SchemaHelper
	{
		/**
		 * Same length-first lookup and indices as SchemaHelper.getPropertyIndex; a change to one
		 * table has to be made in both.
		 */
		public int getPropertyIndex(java.lang.String name)
		{
			switch (name.length())
			{
               case 4:
				if (name.equals("name")) { return 6; }
				break;
               case 5:
				if (name.equals("realm")) { return 5; }
				if (name.equals("debug")) { return 15; }
				break;
               case 7:
				if (name.equals("version")) { return 4; }
				break;
               case 11:
				if (name.equals("description")) { return 3; }
				break;
               case 12:
				if (name.equals("database-url")) { return 10; }
				break;
               case 15:
				if (name.equals("database-driver")) { return 9; }
				break;
               case 17:
				if (name.equals("database-password")) { return 12; }
				if (name.equals("database-username")) { return 11; }
				if (name.equals("schema-properties")) { return 13; }
				break;
               case 18:
				if (name.equals("delegate-pool-size")) { return 16; }
				break;
               case 19:
				if (name.equals("provider-class-name")) { return 2; }
				break;
               case 23:
				if (name.equals("minimum-password-length")) { return 14; }
				break;
               case 25:
				if (name.equals("compatibility-object-name")) { return 7; }
				break;
               case 27:
				if (name.equals("database-password-encrypted")) { return 17; }
				break;
               default:
                   break;
          }
          return super.getPropertyIndex(name);
      }
      
		public weblogic.descriptor.internal.SchemaHelper getSchemaHelper(int propIndex)
 		{
 			switch (propIndex)
			{
 				default:
 					return super.getSchemaHelper(propIndex);
 			}
 		}
 		
 		public java.lang.String getRootElementName()
 		{
 			// Name of the root element for this bean type.
 			return "rdbms-authenticatorm";
 		}
 		
 		/**
 		 * Same mapping as _getElementName on the bean; unknown indices go to the superclass.
 		 */
 		public java.lang.String getElementName(int propIndex)
		{
			switch (propIndex)
			{
				case 7:
				    return "compatibility-object-name";
			 	case 9:
				    return "database-driver";
			 	case 12:
				    return "database-password";
			 	case 17:
				    return "database-password-encrypted";
			 	case 10:
				    return "database-url";
			 	case 11:
				    return "database-username";
			 	case 16:
				    return "delegate-pool-size";
			 	case 3:
				    return "description";
			 	case 14:
				    return "minimum-password-length";
			 	case 6:
				    return "name";
			 	case 2:
				    return "provider-class-name";
			 	case 5:
				    return "realm";
			 	case 13:
				    return "schema-properties";
			 	case 4:
				    return "version";
				case 15:
					return "debug";
				default:
					return super.getElementName(propIndex);
			}
		}
		
		public boolean isArray(int propIndex)
		{
			switch (propIndex)
			{
				default:
					return super.isArray(propIndex);
			}
		}
		
		public boolean isBean(int propIndex)
      	{
         	switch (propIndex)
         	{
            	default:
               	return super.isBean(propIndex);
         	}
      	}
	}
	
	/**
	 * Gives the fully qualified name of the management interface this bean implements.
	 */
	public String wls_getInterfaceClassName()
	{
		return "com.bea.p13n.security.providers.authentication.RDBMSAuthenticatorMBean";
	}
}
