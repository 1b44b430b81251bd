// Stand-in for the application server's management API: the configuration of a security provider.
package weblogic.management.security;

public interface ProviderMBean {
}
