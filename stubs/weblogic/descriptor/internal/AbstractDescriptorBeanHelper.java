// Stand-in for the application server's configuration API: the per-bean helper through which the
// server compares, copies and updates configuration beans. A configuration edit runs as
// proposed._getHelper().computeUpdate(live), then live._getHelper().applyUpdate(event).
package weblogic.descriptor.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import weblogic.descriptor.BeanUpdateEvent;

public abstract class AbstractDescriptorBeanHelper {
    private final AbstractDescriptorBean bean;
    private final List updates = new ArrayList();

    public AbstractDescriptorBeanHelper(AbstractDescriptorBean bean) {
        this.bean = bean;
    }

    public String getPropertyName(int propIndex) {
        return null;
    }

    public int getPropertyIndex(String propName) {
        return -1;
    }

    public byte[] _cloneArray(byte[] array) {
        return array == null ? null : array.clone();
    }

    public void _clearArray(byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 0);
        }
    }

    /**
     * Compares this helper's bean, the proposed one, with the bean it started from.
     */
    protected abstract void computeDiff(AbstractDescriptorBean initialBean);

    /**
     * Records a PropertyUpdate when the two values differ.
     */
    protected void computeDiff(String propName, Object value, Object initialValue, boolean derived) {
        if (!Objects.deepEquals(value, initialValue)) {
            updates.add(new BeanUpdateEvent.PropertyUpdate(propName, !bean._isSet(getPropertyIndex(propName)), derived));
        }
    }

    protected abstract void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update);

    protected void inferSubTree(Class clazz, Object annotation) {
    }

    protected void inferSubTree(Object child, Class clazz, Object annotation) {
        if (child instanceof AbstractDescriptorBean) {
            ((AbstractDescriptorBean) child)._getHelper().inferSubTree(clazz, annotation);
        }
    }

    public BeanUpdateEvent computeUpdate(AbstractDescriptorBean initialBean) {
        updates.clear();
        computeDiff(initialBean);
        return new BeanUpdateEvent(initialBean, bean,
            (BeanUpdateEvent.PropertyUpdate[]) updates.toArray(new BeanUpdateEvent.PropertyUpdate[updates.size()]));
    }

    public void applyUpdate(BeanUpdateEvent event) {
        BeanUpdateEvent.PropertyUpdate[] list = event.getUpdateList();
        for (int i = 0; i < list.length; i++) {
            applyPropertyUpdate(event, list[i]);
        }
    }
}
