// Stand-in for the application server's configuration API: the base of a bean's second schema
// helper; it knows no element.
package weblogic.descriptor.internal;

public abstract class AbstractSchemaHelper2 {
    public int getPropertyIndex(String elementName) {
        return -1;
    }

    public String getElementName(int propIndex) {
        return null;
    }

    public boolean isArray(int propIndex) {
        return false;
    }

    public boolean isBean(int propIndex) {
        return false;
    }

    public SchemaHelper getSchemaHelper(int propIndex) {
        return null;
    }
}
