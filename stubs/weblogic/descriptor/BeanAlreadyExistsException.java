// Stand-in for the application server's configuration API.
package weblogic.descriptor;

public class BeanAlreadyExistsException extends RuntimeException {
}
