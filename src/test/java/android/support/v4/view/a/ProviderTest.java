/*
 * Builds two platform AccessibilityNodeProvider objects from the same test provider and checks
 * that both give the answers of its three overrides. The checks cover a known and an unknown node,
 * a matching and a non-matching search text, and an accepted and a refused action.
 */
package android.support.v4.view.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * One platform node is shared by every answer, so the identity and equality checks below can
     * compare against it.
     */
    private final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();

    /** Knows node 1 and the text "moo"; a click is the only action it takes. */
    private final e provider = new e() {
        @Override
        public AccessibilityNodeInfoCompat a(int virtualViewId) {
            return virtualViewId == 1 ? new AccessibilityNodeInfoCompat(node) : null;
        }

        @Override
        public List<AccessibilityNodeInfoCompat> a(String text, int virtualViewId) {
            return "moo".equals(text) ? Collections.singletonList(new AccessibilityNodeInfoCompat(node)) : null;
        }

        @Override
        public boolean a(int virtualViewId, int action, Bundle arguments) {
            return virtualViewId == 1 && action == AccessibilityNodeInfo.ACTION_CLICK;
        }
    };

    @Test
    public void platformProviderAnswersThroughBothBridges() {
        // a() holds the API 19 bridge (KitKat); the JellyBean impl builds the API 16 to 18 one.
        Object jellyBean = new e.AccessibilityNodeProviderJellyBeanImpl().newAccessibilityNodeProviderBridge(provider);
        // Both providers must pass the same checks, so they run in one loop instead of two copies.
        for (Object platform : new Object[] { provider.a(), jellyBean }) {
            AccessibilityNodeProvider answer = (AccessibilityNodeProvider) platform;
            // assertSame requires the platform provider to hand back the very node the test
            // wrapped, not an equal copy.
            assertSame(node, answer.createAccessibilityNodeInfo(1));
            assertNull(answer.createAccessibilityNodeInfo(2));
            assertEquals(Collections.singletonList(node), answer.findAccessibilityNodeInfosByText("moo", 1));
            // The override returns null for any text but "moo", so a search for "baa" must come
            // back null, not as an empty list.
            assertNull(answer.findAccessibilityNodeInfosByText("baa", 1));
            assertTrue(answer.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
            // Node 1 is known, but ACTION_FOCUS is not ACTION_CLICK, so the override returns
            // false.
            assertFalse(answer.performAction(1, AccessibilityNodeInfo.ACTION_FOCUS, null));
        }
    }
}
