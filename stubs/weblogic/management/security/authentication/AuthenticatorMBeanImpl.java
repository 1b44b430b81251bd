// Stand-in for the application server's management API: the configuration bean that every
// authentication provider's bean extends. It holds the ControlFlag property (index 8).
package weblogic.management.security.authentication;

import java.util.List;
import java.util.zip.CRC32;

import weblogic.descriptor.BeanUpdateEvent;
import weblogic.descriptor.DescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBeanHelper;

public abstract class AuthenticatorMBeanImpl extends AbstractDescriptorBean implements AuthenticatorMBean {
    private static final int CONTROL_FLAG = 8;
    private static final String DEFAULT_CONTROL_FLAG = "REQUIRED";

    private String _ControlFlag = DEFAULT_CONTROL_FLAG;

    public AuthenticatorMBeanImpl() {
    }

    public AuthenticatorMBeanImpl(DescriptorBean parent, int initialState) {
        super(parent, initialState);
    }

    public String getControlFlag() {
        return _ControlFlag;
    }

    public boolean isControlFlagSet() {
        return _isSet(CONTROL_FLAG);
    }

    /**
     * Stores any string, where the server's setter accepts only the legal control flags REQUIRED,
     * REQUISITE, SUFFICIENT and OPTIONAL.
     */
    public void setControlFlag(String value) {
        String old = _ControlFlag;
        _ControlFlag = value;
        _postSet(CONTROL_FLAG, old, value);
    }

    protected void _unSet(int propIndex) {
        if (propIndex == CONTROL_FLAG) {
            _ControlFlag = DEFAULT_CONTROL_FLAG;
        }
        super._unSet(propIndex);
    }

    public String _getElementName(int propIndex) {
        return propIndex == CONTROL_FLAG ? "control-flag" : super._getElementName(propIndex);
    }

    protected AbstractDescriptorBeanHelper _createHelper() {
        return new Helper(this);
    }

    protected static class Helper extends AbstractDescriptorBeanHelper {
        private final AuthenticatorMBeanImpl bean;

        protected Helper(AuthenticatorMBeanImpl bean) {
            super(bean);
            this.bean = bean;
        }

        public String getPropertyName(int propIndex) {
            return propIndex == CONTROL_FLAG ? "ControlFlag" : super.getPropertyName(propIndex);
        }

        public int getPropertyIndex(String propName) {
            return propName.equals("ControlFlag") ? CONTROL_FLAG : super.getPropertyIndex(propName);
        }

        /**
         * Hashes the set properties; 0 when none is set.
         */
        protected long computeHashValue(CRC32 crc) {
            if (!bean.isControlFlagSet()) {
                return 0;
            }
            crc.update(("ControlFlag" + bean.getControlFlag()).getBytes());
            return crc.getValue();
        }

        protected void computeDiff(AbstractDescriptorBean initialBean) {
            computeDiff("ControlFlag", bean.getControlFlag(), ((AuthenticatorMBeanImpl) initialBean).getControlFlag(), false);
        }

        protected void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update) {
            if (update.getPropertyName().equals("ControlFlag")) {
                AuthenticatorMBeanImpl original = (AuthenticatorMBeanImpl) event.getSourceBean();
                original.setControlFlag(((AuthenticatorMBeanImpl) event.getProposedBean()).getControlFlag());
                original._conditionalUnset(update.isUnsetUpdate(), CONTROL_FLAG);
            }
        }

        protected AbstractDescriptorBean finishCopy(AbstractDescriptorBean initialSource, boolean includeObsolete, List excludeProps) {
            if ((excludeProps == null || !excludeProps.contains("ControlFlag")) && bean.isControlFlagSet()) {
                ((AuthenticatorMBeanImpl) initialSource).setControlFlag(bean.getControlFlag());
            }
            return initialSource;
        }
    }
}
