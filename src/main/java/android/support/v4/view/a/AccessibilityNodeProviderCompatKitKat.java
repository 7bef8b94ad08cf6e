package android.support.v4.view.a;

/**
 * API 19 bridge: the same callbacks as the JellyBean one, which builds the platform provider.
 */
class AccessibilityNodeProviderCompatKitKat {

    /**
     * Adds no methods, so every KitKat bridge is also a JellyBean one and can be passed straight
     * through below.
     */
    interface AccessibilityNodeInfoBridge extends AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge {
    }

    public static Object newAccessibilityNodeProviderBridge(AccessibilityNodeInfoBridge bridge) {
        return AccessibilityNodeProviderCompatJellyBean.newAccessibilityNodeProviderBridge(bridge);
    }
}
