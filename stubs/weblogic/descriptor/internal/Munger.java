// Stand-in for the application server's configuration API: reads and writes configuration beans
// by their element names.
package weblogic.descriptor.internal;

public class Munger {
    public interface SchemaHelper {
        int getPropertyIndex(String elementName);

        boolean isArray(int propIndex);

        boolean isBean(int propIndex);

        SchemaHelper getSchemaHelper(int propIndex);
    }
}
