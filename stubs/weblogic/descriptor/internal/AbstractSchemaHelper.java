// Stand-in for the application server's configuration API: the base of a bean's schema helper; it
// knows no element.
package weblogic.descriptor.internal;

public abstract class AbstractSchemaHelper {
    public int getPropertyIndex(String elementName) {
        return -1;
    }

    public boolean isArray(int propIndex) {
        return false;
    }

    public boolean isBean(int propIndex) {
        return false;
    }

    public Munger.SchemaHelper getSchemaHelper(int propIndex) {
        return null;
    }
}
