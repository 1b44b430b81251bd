// Stand-in for the application server's management API.
package weblogic.management;

public class DistributedManagementException extends Exception {
}
