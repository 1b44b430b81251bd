// Stand-in for the application server's management API: the security realm of a provider.
package weblogic.management.security;

public interface RealmMBean {
}
