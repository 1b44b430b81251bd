// Stand-in for the application server's management API: marks a bean interface.
package weblogic.management.commo;

public interface StandardInterface {
}
