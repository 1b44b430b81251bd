// Stand-in for the application server's management API: a bean registered with the server, which
// answers its own operations.
package weblogic.management.commo;

public interface CommoMBeanInstance {
}
