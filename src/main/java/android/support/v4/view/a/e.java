/*
 * Adapts a subclass's accessibility callbacks to a platform node-provider object chosen by API
 * level. The static block picks one of three strategies once per class load. The no-argument
 * constructor asks that strategy for a bridge object wrapping this instance, and a() returns that
 * bridge. On API 16 and later the bridge forwards node creation, text search and actions to the
 * three overridable a(...) methods, unwrapping each AccessibilityNodeInfoCompat with getInfo().
 * Below API 16 the stub yields null, so a() returns null too.
 */
package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

public class e {
    /**
     * Assigned in every branch of the static initializer and shared by all instances, so it is set
     * before any constructor runs.
     */
    private static AccessibilityNodeProviderImpl IMPL;
    /**
     * Holds either the bridge built by the no-argument constructor or the object a caller passed
     * in; a() returns it unchanged.
     */
    private final Object mProvider;

    /**
     * Fallback below API 16, where there is no platform provider to bridge to.
     */
    static class AccessibilityNodeProviderStubImpl implements AccessibilityNodeProviderImpl {
        AccessibilityNodeProviderStubImpl() {
        }

        @Override
        public Object newAccessibilityNodeProviderBridge(e provider) {
            return null;
        }
    }

    interface AccessibilityNodeProviderImpl {
        Object newAccessibilityNodeProviderBridge(e provider);
    }

    /**
     * Used on API 16 through 18, since API 19 and later take the KitKat strategy.
     */
    static class AccessibilityNodeProviderJellyBeanImpl extends AccessibilityNodeProviderStubImpl {
        AccessibilityNodeProviderJellyBeanImpl() {
        }

        @Override
        public Object newAccessibilityNodeProviderBridge(final e provider) {
            return AccessibilityNodeProviderCompatJellyBean.newAccessibilityNodeProviderBridge(
                    new AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge() {
                @Override
                public Object createAccessibilityNodeInfo(int virtualViewId) {
                    // A null node from the subclass passes through as null; otherwise the platform
                    // receives the wrapped info object, not the compat wrapper.
                    AccessibilityNodeInfoCompat node = provider.a(virtualViewId);
                    return node == null ? null : node.getInfo();
                }

                @Override
                public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                    List<AccessibilityNodeInfoCompat> nodes = provider.a(text, virtualViewId);
                    // The default a(String, int) returns null, which the platform reads as no nodes.
                    if (nodes == null) {
                        return null;
                    }
                    // Builds a new list of raw platform objects in the subclass's order; an empty
                    // result stays an empty list, unlike the null case above.
                    List<Object> infos = new ArrayList<>();
                    int size = nodes.size();
                    for (int index = 0; index < size; index++) {
                        infos.add(nodes.get(index).getInfo());
                    }
                    return infos;
                }

                @Override
                public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                    // The subclass's boolean is what the platform receives as the action's
                    // success.
                    return provider.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    static class AccessibilityNodeProviderKitKatImpl extends AccessibilityNodeProviderStubImpl {
        AccessibilityNodeProviderKitKatImpl() {
        }

        @Override
        public Object newAccessibilityNodeProviderBridge(final e provider) {
            // API 19 and later bridge; same forwarding as the JellyBean one, built through the KitKat
            // bridge.
            return AccessibilityNodeProviderCompatKitKat.newAccessibilityNodeProviderBridge(
                    new AccessibilityNodeProviderCompatKitKat.AccessibilityNodeInfoBridge() {
                @Override
                public Object createAccessibilityNodeInfo(int virtualViewId) {
                    AccessibilityNodeInfoCompat node = provider.a(virtualViewId);
                    return node == null ? null : node.getInfo();
                }

                @Override
                public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                    List<AccessibilityNodeInfoCompat> nodes = provider.a(text, virtualViewId);
                    if (nodes == null) {
                        return null;
                    }
                    List<Object> infos = new ArrayList<>();
                    int size = nodes.size();
                    for (int index = 0; index < size; index++) {
                        infos.add(nodes.get(index).getInfo());
                    }
                    return infos;
                }

                @Override
                public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                    return provider.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    // pick the implementation for the running API level
    static {
        // KITKAT is tested first because its version code is higher; testing JELLY_BEAN first
        // would also match API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new AccessibilityNodeProviderKitKatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new AccessibilityNodeProviderJellyBeanImpl();
        } else {
            IMPL = new AccessibilityNodeProviderStubImpl();
        }
    }

    /**
     * Calls IMPL.newAccessibilityNodeProviderBridge(this) while the subclass is still
     * constructing, so overrides must not rely on subclass fields being set yet.
     */
    public e() {
        this.mProvider = IMPL.newAccessibilityNodeProviderBridge(this);
    }

    /**
     * Wraps an existing provider object as is; no bridge back to this instance's a(...) methods is
     * built here.
     */
    public e(Object provider) {
        this.mProvider = provider;
    }

    /**
     * Default: no node for any virtual view id; subclasses override this to describe their virtual
     * children.
     */
    public AccessibilityNodeInfoCompat a(int virtualViewId) {
        return null;
    }

    public List<AccessibilityNodeInfoCompat> a(String text, int virtualViewId) {
        return null;
    }

    /**
     * Null when the no-argument constructor ran under the stub strategy, below API 16.
     */
    public Object a() {
        return this.mProvider;
    }

    /**
     * Default: every action reports as not performed.
     */
    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
}
