// Stand-in for the application server's principal classes: a user.
package weblogic.security.principal;

import weblogic.security.spi.WLSUser;

public class WLSUserImpl extends WLSAbstractPrincipal implements WLSUser {
    public WLSUserImpl(String name) {
        super(name);
    }
}
