// Stand-in for the application server's naming API: a binding that stands for another name.
package weblogic.jndi;

import java.io.Serializable;

public class Alias implements Serializable {
    private final String realName;

    public Alias(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }
}
