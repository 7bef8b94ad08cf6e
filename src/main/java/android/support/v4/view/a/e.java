package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;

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
                    android.support.v4.view.a.a node = provider.a(i);
                    // A null node from the provider is passed on as null rather than unwrapped.
                    return node == null ? null : node.a();
                }

                @Override
                public List<Object> a(String str, int i) {
                    List<android.support.v4.view.a.a> nodes = provider.a(str, i);
                    List<Object> arrayList = new ArrayList();
                    // Assumes the provider returned a non-null list; the default a(String, int)
                    // returns null and would throw here.
                    int size = nodes.size();
                    for (int index = 0; index < size; index++) {
                        arrayList.add(nodes.get(index).a());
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
                    android.support.v4.view.a.a node = provider.a(i);
                    return node == null ? null : node.a();
                }

                @Override
                public List<Object> a(String str, int i) {
                    List<android.support.v4.view.a.a> nodes = provider.a(str, i);
                    List<Object> arrayList = new ArrayList();
                    int size = nodes.size();
                    for (int index = 0; index < size; index++) {
                        arrayList.add(nodes.get(index).a());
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

    public android.support.v4.view.a.a a(int i) {
        return null;
    }

    public List<android.support.v4.view.a.a> a(String str, int i) {
        return null;
    }

    public Object a() {
        return this.b;
    }

    public boolean a(int i, int j, Bundle bundle) {
        return false;
    }
}
