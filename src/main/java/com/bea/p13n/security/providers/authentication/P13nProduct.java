package com.bea.p13n.security.providers.authentication;

import com.bea.p13n.license.LicensedComponent;

/**
 * This is a utility class used by p13n components.
 */
public class P13nProduct
{
    // Identifies the Personalization component.
    public static final LicensedComponent CORE = 
    	new Core();

    // Subclass of LicensedComponent -- equivalent to an Enum.
    private static class Core extends LicensedComponent
    {
        private static final String CORE_COMPONENT = "Personalization";

        /**
         * Only the CORE field creates a Core. The private constructor keeps other classes from
         * making more.
         */
        private Core()
        {
            super(CORE_COMPONENT);
        }
    }    
}
