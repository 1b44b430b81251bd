// Stand-in for the application server's configuration API: puts a configuration attribute on a bean.
package weblogic.utils.codegen;

public interface AttributeBinder {
    AttributeBinder bindAttribute(String name, Object value) throws IllegalArgumentException;
}
