// Stand-in for the application server's principal classes: principals are equal by class and name.
package weblogic.security.principal;

import java.io.Serializable;
import java.security.Principal;

public abstract class WLSAbstractPrincipal implements Principal, Serializable {
    private final String name;

    protected WLSAbstractPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
            && name.equals(((WLSAbstractPrincipal) other).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
