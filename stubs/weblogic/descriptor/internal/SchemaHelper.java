// Stand-in for the application server's configuration API: maps a bean's element names and
// property indexes.
package weblogic.descriptor.internal;

public interface SchemaHelper {
    int getPropertyIndex(String elementName);

    String getElementName(int propIndex);

    String getRootElementName();

    boolean isArray(int propIndex);

    boolean isBean(int propIndex);

    SchemaHelper getSchemaHelper(int propIndex);
}
