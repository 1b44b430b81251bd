/*
 * Binds configuration attributes, given by name with string values, onto an
 * RDBMSAuthenticatorMBeanImpl, converting each value to the setter's type. Names it does not
 * handle go to the parent binder. Blank values are skipped, and most setter conflicts only print a
 * warning. Checked exceptions become IllegalArgumentException or AssertionError, so callers see
 * only unchecked failures.
 */
package com.bea.p13n.security.providers.authentication;

import javax.management.InvalidAttributeValueException;

import weblogic.descriptor.BeanAlreadyExistsException;
import weblogic.descriptor.DescriptorBean;
import weblogic.management.DistributedManagementException;
import weblogic.management.internal.mbean.SecurityReadOnlyMBeanBinder;
import weblogic.management.security.authentication.AuthenticatorMBeanBinder;
import weblogic.utils.codegen.AttributeBinder;

public class RDBMSAuthenticatorMBeanBinder extends AuthenticatorMBeanBinder
  implements AttributeBinder
{
  /**
   * The concrete bean that every handled attribute is written to; both constructors set it to the
   * same object the parent binder holds.
   */
  private RDBMSAuthenticatorMBeanImpl bean;

  /**
   * The descriptor must be an RDBMSAuthenticatorMBeanImpl; any other type fails here with
   * ClassCastException.
   */
  protected RDBMSAuthenticatorMBeanBinder(DescriptorBean descriptorBean)
  {
    super(descriptorBean);
    this.bean = ((RDBMSAuthenticatorMBeanImpl)descriptorBean);
  }

  public RDBMSAuthenticatorMBeanBinder()
  {
    // Creates a fresh bean, hands it to the parent, then reads it back through getBean() so both
    // references point to one object.
    super(new RDBMSAuthenticatorMBeanImpl());
    this.bean = ((RDBMSAuthenticatorMBeanImpl)getBean());
  }

  /**
   * Returns this binder for every handled name, for blank values and for a null name; for other
   * names it returns whatever the parent's bindAttribute returns.
   */
  public AttributeBinder bindAttribute(String name, Object value)
    throws IllegalArgumentException
  {
    try
    {
      AttributeBinder binder = this;
      // A value that is whitespace only, such as "  ", is ignored and leaves the bean's current
      // value in place, unless this binder is a SecurityReadOnlyMBeanBinder.
      if ((!(binder instanceof SecurityReadOnlyMBeanBinder)) && (value != null) && (value.toString().trim().length() == 0))
      {
        return binder;
      }
      if (name != null)
      {
        if (name.equals("CompatibilityObjectName"))
          throw new AssertionError("can't set read-only property CompatibilityObjectName");
        if (name.equals("DatabaseDriver"))
          try
          {
            this.bean.setDatabaseDriver((String)value);
          }
          catch (BeanAlreadyExistsException e)
          {
            // A duplicate definition is reported on standard output and binding carries on, so one
            // repeated attribute does not stop the whole configuration.
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("DatabasePassword"))
          try
          {
            // The plain password is refused when the bean already reports an encrypted password,
            // so a configuration cannot supply both forms.
            if (this.bean.isDatabasePasswordEncryptedSet())
              throw new IllegalArgumentException("Encrypted attribute corresponding to DatabasePassword [ RDBMSAuthenticatorMBean ] is also present in the config file. For encrypted properties either encrypted or unencrypted attribute can be present in 8.x config.");

            this.bean.setDatabasePassword((String)value);
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("DatabasePasswordEncrypted"))
        {
          if (this.bean.isDatabasePasswordEncryptedSet())
            throw new IllegalArgumentException("Unencrypted attribute corresponding to DatabasePasswordEncrypted [ RDBMSAuthenticatorMBean ] is also present in the config file. For encrypted properties either encrypted or unencrypted attribute can be present in 8.x config.");

          this.bean.setDatabasePasswordEncryptedAsString((String)value);
        }
        else if (name.equals("DatabaseURL"))
          try
          {
            this.bean.setDatabaseURL((String)value);
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("DatabaseUsername"))
          try
          {
            this.bean.setDatabaseUsername((String)value);
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("DelegatePoolSize"))
          try
          {
            // A non-numeric string such as "ten" throws NumberFormatException, which the
            // RuntimeException handler rethrows unchanged.
            this.bean.setDelegatePoolSize(new Integer((String)value));
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("MinimumPasswordLength"))
          try
          {
            this.bean.setMinimumPasswordLength(Integer.valueOf((String)value));
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("Name"))
          try
          {
            this.bean.setName((String)value);
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("SchemaProperties"))
          try
          {
            this.bean.setSchemaProperties((String)value);
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else if (name.equals("Debug"))
          try
          {
            // Any string other than "true" in any letter case, including "yes", sets Debug to
            // false.
            this.bean.setDebug(Boolean.valueOf((String)value));
          }
          catch (BeanAlreadyExistsException e)
          {
            System.out.println("Warning: multiple definitions with same name: " + e.getMessage());
          }
        else
        {
          binder = super.bindAttribute(name, value);
        }
      }
      return binder;
    }
    catch (ClassCastException e)
    {
      // Reached when a value is not a String; the attribute name and the value's actual class are
      // printed before the exception is rethrown.
      System.out.println(e + " name: " + name + " class: " + value.getClass().getName());

      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Only checked exceptions reach here; an invalid attribute value becomes
      // IllegalArgumentException, and every other checked exception becomes an AssertionError.
      if (e instanceof DistributedManagementException)
        throw new AssertionError("impossible exception: " + e);
      if ((e instanceof InvalidAttributeValueException)) {
        throw new IllegalArgumentException(e.getMessage());
      }
      throw new AssertionError("unexpected exception: " + e);
    }
  }
}
