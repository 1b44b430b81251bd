// Stand-in for the application server's configuration API: the changes that a configuration edit
// carries from the proposed bean onto the live (source) bean.
package weblogic.descriptor;

public class BeanUpdateEvent {
    private final DescriptorBean sourceBean;
    private final DescriptorBean proposedBean;
    private final PropertyUpdate[] updateList;

    public BeanUpdateEvent(DescriptorBean sourceBean, DescriptorBean proposedBean, PropertyUpdate[] updateList) {
        this.sourceBean = sourceBean;
        this.proposedBean = proposedBean;
        this.updateList = updateList;
    }

    public DescriptorBean getSourceBean() {
        return sourceBean;
    }

    public DescriptorBean getProposedBean() {
        return proposedBean;
    }

    public PropertyUpdate[] getUpdateList() {
        return updateList;
    }

    public static class PropertyUpdate {
        private final String propertyName;
        private final boolean unsetUpdate;
        private final boolean derivedUpdate;

        public PropertyUpdate(String propertyName, boolean unsetUpdate, boolean derivedUpdate) {
            this.propertyName = propertyName;
            this.unsetUpdate = unsetUpdate;
            this.derivedUpdate = derivedUpdate;
        }

        public String getPropertyName() {
            return propertyName;
        }

        /**
         * True when the property is unset in the proposed bean.
         */
        public boolean isUnsetUpdate() {
            return unsetUpdate;
        }

        public boolean isDerivedUpdate() {
            return derivedUpdate;
        }
    }
}
