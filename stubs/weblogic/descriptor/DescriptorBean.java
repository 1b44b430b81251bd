// Stand-in for the application server's configuration API: a bean of a configuration tree.
package weblogic.descriptor;

public interface DescriptorBean {
}
