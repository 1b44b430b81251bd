// Stand-in for the licence library: thrown when a component has no licence.
package com.bea.p13n.license;

public class LicenseError extends Error {
    public LicenseError(String message) {
        super(message);
    }
}
