// Stand-in for the application server's security provider API: the principal of a user.
package weblogic.security.spi;

import java.security.Principal;

public interface WLSUser extends Principal {
}
