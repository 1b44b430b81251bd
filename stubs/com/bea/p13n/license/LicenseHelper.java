// Stand-in for the licence library. No licence can be had here, so every check is refused.
package com.bea.p13n.license;

public final class LicenseHelper {
    private static final LicenseHelper INSTANCE = new LicenseHelper();

    private LicenseHelper() {
    }

    public static LicenseHelper getInstance() {
        return INSTANCE;
    }

    public void checkLicense(LicensedComponent component) {
        throw new LicenseError("No licence for " + component.name);
    }
}
