// Stand-in for the application server's management API: binds the configuration attributes that
// every authentication provider has (ControlFlag) and refuses any other name.
package weblogic.management.security.authentication;

import weblogic.descriptor.DescriptorBean;
import weblogic.utils.codegen.AttributeBinder;

public class AuthenticatorMBeanBinder implements AttributeBinder {
    private final DescriptorBean bean;

    protected AuthenticatorMBeanBinder(DescriptorBean bean) {
        this.bean = bean;
    }

    public DescriptorBean getBean() {
        return bean;
    }

    public AttributeBinder bindAttribute(String name, Object value) throws IllegalArgumentException {
        if (name.equals("ControlFlag")) {
            ((AuthenticatorMBeanImpl) bean).setControlFlag((String) value);
            return this;
        }
        throw new IllegalArgumentException("Unknown attribute: " + name);
    }
}
