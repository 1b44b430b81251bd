// Stand-in for the application server's principal classes: a group.
package weblogic.security.principal;

public class WLSGroupImpl extends WLSAbstractPrincipal {
    public WLSGroupImpl(String name) {
        super(name);
    }
}
