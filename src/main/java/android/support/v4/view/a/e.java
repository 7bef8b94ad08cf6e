package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base provider: subclasses override the lookups below; the platform object is built once in the
 * no-arg constructor and returned by a().
 */
public class e {
    private static a a;
    private final Object b;

    /**
     * Fallback used below API 16: yields no platform object, so a() returns null.
     */
    static class d implements a {
        d() {
        }

        @Override
        public Object a(e provider) {
            return null;
        }
    }

    interface a {
        Object a(e provider);
    }

    static class b extends d {
        b() {
        }

        @Override
        public Object a(final e provider) {
            // API 16 to 18 bridge; each callback forwards to the provider and unwraps the node it
            // returns.
            return f.a(new f.a() {
                @Override
                public Object a(int i) {
                    AccessibilityNodeInfoCompat node = provider.a(i);
                    // A null node from the provider is passed on as null rather than unwrapped.
                    return node == null ? null : node.getInfo();
                }

                @Override
                public List<Object> a(String str, int i) {
                    List<AccessibilityNodeInfoCompat> nodes = provider.a(str, i);
                    // The default a(String, int) returns null, which the platform reads as no nodes.
                    if (nodes == null) {
                        return null;
                    }
                    List<Object> arrayList = new ArrayList();
                    int size = nodes.size();
                    for (int index = 0; index < size; index++) {
                        arrayList.add(nodes.get(index).getInfo());
                    }
                    return arrayList;
                }

                @Override
                public boolean a(int i, int j, Bundle bundle) {
                    return provider.a(i, j, bundle);
                }
            });
        }
    }

    static class c extends d {
        c() {
        }

        @Override
        public Object a(final e provider) {
            // API 19 and later bridge; same forwarding as b, built through g instead of f.
            return g.a(new g.a() {
                @Override
                public Object a(int i) {
                    AccessibilityNodeInfoCompat node = provider.a(i);
                    return node == null ? null : node.getInfo();
                }

                @Override
                public List<Object> a(String str, int i) {
                    List<AccessibilityNodeInfoCompat> nodes = provider.a(str, i);
                    if (nodes == null) {
                        return null;
                    }
                    List<Object> arrayList = new ArrayList();
                    int size = nodes.size();
                    for (int index = 0; index < size; index++) {
                        arrayList.add(nodes.get(index).getInfo());
                    }
                    return arrayList;
                }

                @Override
                public boolean a(int i, int j, Bundle bundle) {
                    return provider.a(i, j, bundle);
                }
            });
        }
    }

    // pick the implementation for the running API level
    static {
        if (Build.VERSION.SDK_INT >= 19) {
            a = new c();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new b();
        } else {
            a = new d();
        }
    }

    /**
     * Calls a.a(this) while the subclass is still constructing, so overrides must not rely on
     * subclass fields being set yet.
     */
    public e() {
        this.b = a.a(this);
    }

    /**
     * Wraps an existing platform object without building a bridge.
     */
    public e(Object obj) {
        this.b = obj;
    }

    public AccessibilityNodeInfoCompat a(int i) {
        return null;
    }

    public List<AccessibilityNodeInfoCompat> a(String str, int i) {
        return null;
    }

    public Object a() {
        return this.b;
    }

    public boolean a(int i, int j, Bundle bundle) {
        return false;
    }
}
