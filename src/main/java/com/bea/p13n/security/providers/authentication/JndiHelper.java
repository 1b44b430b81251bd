package com.bea.p13n.security.providers.authentication;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import weblogic.application.ApplicationAccess;

/**
 * 
 * This class contains static methods to obtain JNDI InitialContext.
 *
 *
 */
public class JndiHelper
{
	/**
	 * Returns an initial context.
	 * 
	 * @return Returns an initial context.
	 * @throws NamingException
	 */
	public static Context getContext() throws NamingException
	{
		// Every call builds a new InitialContext. Nothing is cached, so each lookup below pays for
		// creating a context.
		return getInitialContext();
	}
	
	/**
	 * Returns an application context.
	 * 
	 * @return Returns an application context.
	 * @throws NamingException
	 */
	public static Context getApplicationContext() throws NamingException
	{		
		// This resolves "java:comp/env" through lookup, so it also opens a new InitialContext
		// first.
		return lookup("java:comp/env", Context.class);
	}
	
	/**
	 * Returns an initial context.
	 * 
	 * @return Returns an initial context.
	 * @throws NamingException
	 */
	private static Context getInitialContext() throws NamingException
	{

	    return new InitialContext();
	}
	
	/**
	 * Looks up a resource and narrows it to the passed in type.
	 * 
	 * @param jndiName
	 * @param type
	 * @return resource
	 * @throws NamingException
	 * @throws ClassCastException
	 */
	public static <T> T lookupNarrow(String jndiName, Class<T> type) 
		throws NamingException,	ClassCastException
	{	
		// The type argument is used only for narrowing. If the bound object cannot be narrowed to
		// it, ClassCastException is thrown.
		return (T) PortableRemoteObject.narrow(getContext().lookup(jndiName), type);
	}
	
	/**
	 * Looks up a resource.
	 * 
	 * @param jndiName
	 * @return resource
	 * @throws NamingException
	 */
	public static <T> T lookup(String jndiName, Class<T> type) 
		throws NamingException
	{	
		// The type argument only drives inference, and the cast is unchecked. A wrong type fails
		// with ClassCastException at the caller's assignment, not here.
		return (T) getContext().lookup(jndiName);	
	}
	
    /**
     * Looks up a resource in application scope.
     * 
     * @param jndiName
     * @return resource
     * @throws NamingException
     */
    public static <T> T lookupApplicationScope(String jndiName, Class<T> type) 
        throws NamingException
    {   
        // Names are resolved relative to java:comp/env.
        return (T) getApplicationContext().lookup(jndiName);    
    }
    
	/**
	 * Looks up a datasource object, which have been bound either in
	 * application scope or server global scope.
	 * 
	 * @param jndiName
	 * @return datasource
	 * @throws NamingException
	 */
	public static DataSource lookupDataSource(String jndiName) 
		throws NamingException
	{
		/*
		 * Tries the application environment first, then the "jdbc" context of
		 * the current application, and finally the server jndi space.
		 */
	    Context ctx = getApplicationContext();
	    
	    // Scopes are tried in a fixed order, and the first hit wins. A name bound in several
	    // scopes therefore resolves to the application environment's binding.
	    try 
	    {
	       // A bound object that is not a DataSource raises ClassCastException. That is not
	       // caught, so it does not fall back to the next scope.
	       return (DataSource) ctx.lookup(jndiName);
	    }
	    catch (NamingException ne) 
	    {
	        try 
	        {	        	     
	            Context appControlledContext = 
	            	(Context)ApplicationAccess.getApplicationAccess().getCurrentApplicationContext().
	            		getEnvContext().lookup("jdbc");
	        	
	            return (DataSource) appControlledContext.lookup(jndiName);
	        }
	        catch (NamingException e) 
	        {
	             // Only this last NamingException reaches the caller. Failures from the two
	             // earlier scopes are discarded.
	             return (DataSource) getContext().lookup(jndiName);
	        }
	    }
	}	
	
	/**
	 * Prints the JNDI tree below the given context, for debug purposes.
	 * 
	 * @param ctx
	 * @param indent
	 */
	public static void dumpJNDITree(Context ctx, int indent)
	{
		boolean top = false;

		// Only the outermost call, with indent 0, prints the start and end banners. Recursive
		// calls pass indent + 1.
		if (indent == 0) {
			System.out.println("= = = =   S t a r t    D u m p   = = = = = =");
			top = true;
		}

		// Two spaces per level, so indent 3 gives six spaces.
		String idt = "";
		for (int ii = 0; ii < indent; ii++)
			idt += "  ";

		try {
			System.out.println(idt + "Context Name: " + ctx.getNameInNamespace());
			for (javax.naming.NamingEnumeration ne = ctx.listBindings("");
				 ne.hasMore();
				 ) {
				javax.naming.Binding bd = (javax.naming.Binding) ne.next();
				System.out.println(idt + "  Binding is :" + bd.getName() +
									"  -  Class of : " + bd.getClassName()
				);
				Object obj = bd.getObject();

				if (obj instanceof Context)
					JndiHelper.dumpJNDITree((Context) obj, indent + 1);
				if (obj instanceof javax.naming.LinkRef)
					System.out.println(idt + "    Link Resolves to : "
									   + ( (javax.naming.LinkRef) obj).
									   getLinkName());
				if (obj instanceof weblogic.jndi.Alias)
					System.out.println(idt + "    Real Name : "
									   + ( (weblogic.jndi.Alias) obj).
									   getRealName());
			}
		}
		catch (javax.naming.NamingException ne) {
			// A naming error is printed, not thrown. Listing stops for this context only, and the
			// end banner is still printed.
			System.out.println(idt + "Error: " + ne.getMessage());
		}

		if (top)
			System.out.println("= = = = = =   E n d    D u m p   = = = = = =");
	}
}
