package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * API 16 bridge: builds the platform AccessibilityNodeProvider that answers through a bridge.
 */
class f {

    interface a {
        Object a(int i);

        List<Object> a(String str, int i);

        boolean a(int i, int j, Bundle bundle);
    }

    public static Object a(final a bridge) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) bridge.a(virtualViewId);
            }

            @Override
            @SuppressWarnings("unchecked")
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                return (List<AccessibilityNodeInfo>) (List<?>) bridge.a(text, virtualViewId);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return bridge.a(virtualViewId, action, arguments);
            }
        };
    }
}
