// Stand-in for the application server's management API: marks a binder of a read-only bean.
package weblogic.management.internal.mbean;

import weblogic.utils.codegen.AttributeBinder;

public interface SecurityReadOnlyMBeanBinder extends AttributeBinder {
}
