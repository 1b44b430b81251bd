package com.bea.p13n.security.providers.authentication;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.logging.NonCatalogLogger;
import weblogic.management.security.ProviderMBean;
import weblogic.security.provider.PrincipalValidatorImpl;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;

/**
 * Encapsulates central behavior of the Authenticator Provider.
 * 
 * 
 */
public class RDBMSAuthenticationProviderImpl
    implements AuthenticationProvider
{
    private boolean debug=false;
    RDBMSAuthenticatorMBean atnMBean=null;
    protected NonCatalogLogger logger;
    protected ResourceBundle bundle;
    /**
     * REQUIRED stays in effect when the configured flag is rejected, since initialize only
     * overwrites this field on success.
     */
    private AppConfigurationEntry.LoginModuleControlFlag loginControlFlag=
		AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;

    /**
     * Initialize the provider.
     * @param mbean  ProviderMBean associated with this provider upon which attributes
     * may be read or configured.
     * @param services SecurityServices that provide access to the container's security services.
	 * @see weblogic.security.spi.AuthenticationProvider  
     */
    public void initialize(ProviderMBean mbean, SecurityServices services)
    {
        // The mbean must be an RDBMSAuthenticatorMBean, or the cast throws ClassCastException and
        // initialization stops.
        atnMBean=(RDBMSAuthenticatorMBean)mbean;
        debug=atnMBean.isDebug();
        logger=new NonCatalogLogger("RDBMSAuthenticator");
        // The bundle is loaded before the try because both the debug path and the warning path
        // format their messages from it.
        bundle=ResourceBundle.getBundle("RDBMSAuthenticator");

		// Read the ControlFlag attribute, put it into usable form:
		try{

			loginControlFlag=getLoginModuleControlFlag(atnMBean.getControlFlag());

			if( debug ){
				Object[] data={loginControlFlag.toString()};
				String s=MessageFormat.format(bundle.getString("provider.debug.controlFlagSet"),data);
				logger.debug(s);
			}

		}catch(IllegalArgumentException e){

			// This marker is reported if reading the configured value fails a second time.
			String configValue="<unknown>";
			try{
				configValue=atnMBean.getControlFlag();
			}catch(IllegalArgumentException e2){}	// Ignored...

			// Use the bad config value if it is available, else use a marker string:
			Object[] args={loginControlFlag.toString(),configValue};
			String s=MessageFormat.format(bundle.getString("provider.controlFlagIllegalArg"),args);
			logger.warning(s,e);

		}
    }

    /**
     * Retrieve the appropriate JAAS login configuration entry for this type of LoginModule (authentication in this case).
     *
     * @return an AppConfigurationEntry that indicates the appropriate LoginModule for this type of LoginModule (authentication in this case).
		   See the LoginModuleControlFlag enumeration for information about Configuration Entries.
     * @see javax.security.auth.login.AppConfigurationEntry
     * @see weblogic.security.spi.AuthenticationProvider  
     */
	public AppConfigurationEntry getLoginModuleConfiguration() {
    	if( debug )logger.debug(bundle.getString("provider.debug.getLoginModuleConfiguaration"));

		HashMap options=new HashMap();

		// Both configuration methods ask for the pool by the MBean's toString(), so they request
		// it under the same name.
		DelegatePool pool=DelegatePool.getInstance(atnMBean.toString());
		try{
			// A setUp failure is swallowed, and its stack trace is printed only in debug mode. The
			// pool is still handed to the login module.
			pool.setUp(new RDBMSAtnDelegate.DelegateFactory(atnMBean),atnMBean.getDelegatePoolSize());
		}catch(Exception e){
			if( debug )e.printStackTrace();
		}

		// The login module receives the pool under DelegatePool's class name as the option key.
		options.put(DelegatePool.class.getName(),pool);
		// debug is stored as a Boolean, whereas IdentityAssertion below is the string "true".
		options.put("debug",debug);

    	return new AppConfigurationEntry(
    		"com.bea.p13n.security.providers.authentication.RDBMSLoginModule"
    		,loginControlFlag				// Control Flag value as determined in initialize( ).
    		,options
    	);
    }


    /**
     * Retrieve the appropriate JAAS login configuration entry for this type of LoginModule (identity assertion in this case).
     *
     * @return an AppConfigurationEntry that indicates the appropriate LoginModule for this type of LoginModule (identity assertion in this case).
		   See the LoginModuleControlFlag enumeration for information about Configuration Entries.
     * @see javax.security.auth.login.AppConfigurationEntry
     * @see weblogic.security.spi.AuthenticationProvider  
     */
	public AppConfigurationEntry getAssertionModuleConfiguration(){
    	if( debug )logger.debug(bundle.getString("provider.debug.getAssertionModuleConfiguration"));
    	
		HashMap options=new HashMap();

		DelegatePool pool=DelegatePool.getInstance(atnMBean.toString());
		try{
			pool.setUp(new RDBMSAtnDelegate.DelegateFactory(atnMBean),atnMBean.getDelegatePoolSize());
		}catch(Exception e){
			if( debug )e.printStackTrace();
		}

		options.put(DelegatePool.class.getName(),pool);
		// This entry is the only difference from the login configuration's options.
		options.put("IdentityAssertion","true");
		options.put("debug",debug);
		
    	return new AppConfigurationEntry(
    		"com.bea.p13n.security.providers.authentication.RDBMSLoginModule"
    		,loginControlFlag				// Control Flag value as determined in initialize( ).
    		,options
    	);
    }

    /**
     * Return the PrincipalValidator associated with this Authenticator.
     * @return the PrincipalValidator associated with this Authenticator
     */
	public PrincipalValidator getPrincipalValidator()
	{
        if( debug ){
			logger.debug(bundle.getString("provider.debug.getPrincipalValidator"));
		}
		
		// A new validator is returned on every call.
		return new PrincipalValidatorImpl();
	}


    /**
     * Return the IdentityAsserter associated with this Authenticator.
     * @return null, as this Authenticator has no IdentityAsserter
     */
    public IdentityAsserter getIdentityAsserter() {
   		if( debug ){
			logger.debug(bundle.getString("provider.debug.getIdentityAsserter"));
		}
    	return null;
    }


    /**
     * Return the description of the Authenticator Provider from the resource bundle.
     * @return the description of the Authenticator Provider
     */
    public String getDescription()
    {
        if( debug ){
			logger.debug(bundle.getString("provider.debug.getDescription"));
		}
        return bundle.getString("provider.description");
    }

    /**
     * Shuts down the provider.
     */
    public void shutdown()
    {
        if( debug ){
			logger.debug(bundle.getString("provider.debug.shutdown"));
		}
    }


    /**
     * Determine type of LoginModuleControlFlag to use, given a configuration value.
     * @param cfgValue represents the value of the login module control flag.
     * This value is is typically retrieved from the provider MBean.
     * @return the LoginModuleControlFlag represented by cfgValue.
     */
    protected AppConfigurationEntry.LoginModuleControlFlag getLoginModuleControlFlag(String cfgValue){

		AppConfigurationEntry.LoginModuleControlFlag result=null;

		// A null value counts as REQUIRED. Matching ignores case, so "optional" gives OPTIONAL.
		if( cfgValue==null || cfgValue.equalsIgnoreCase("REQUIRED") ){
			result=AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
		}else if( cfgValue.equalsIgnoreCase("OPTIONAL") ){
			result=AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
		}else if( cfgValue.equalsIgnoreCase("REQUISITE") ){
			result=AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
		}else if( cfgValue.equalsIgnoreCase("SUFFICIENT") ){
			result=AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
		}else{
			// Any other value, including an empty string, throws IllegalArgumentException.
			// initialize catches it and keeps the previous flag.
			Object[] args={cfgValue};
			String errorMsg=MessageFormat.format(bundle.getString("provider.unrecognizedControlFlag"),args);
			throw new IllegalArgumentException(errorMsg);
		}
		return result;
	}
}
