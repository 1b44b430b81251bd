// Stand-in for the application server's configuration API: range checks of bean setters.
package weblogic.descriptor.beangen;

public final class LegalChecks {
    private LegalChecks() {
    }

    public static void checkMin(String propertyName, int value, int min) {
        if (value < min) {
            throw new IllegalArgumentException(propertyName + " must be at least " + min + ", not " + value);
        }
    }
}
