/*
 * Turns an object that implements three callbacks into a platform AccessibilityNodeProvider. The
 * callbacks take and return plain Object, so the caller needs no API 16 types. Each provider
 * method passes its arguments on unchanged to the matching callback and casts what comes back.
 */
package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * API 16 bridge: builds the platform AccessibilityNodeProvider that answers through a bridge.
 */
class AccessibilityNodeProviderCompatJellyBean {

    interface AccessibilityNodeInfoBridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);
    }

    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                // A null result passes through the cast unchanged. An object that is not an
                // AccessibilityNodeInfo throws ClassCastException here.
                return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
            }

            @Override
            @SuppressWarnings("unchecked")
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // A List<Object> cannot be cast straight to List<AccessibilityNodeInfo>, so the
                // cast goes through List<?>. The elements are not checked, so a wrong element
                // fails only when a caller reads it.
                return (List<AccessibilityNodeInfo>) (List<?>) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return bridge.performAction(virtualViewId, action, arguments);
            }
        };
    }
}
