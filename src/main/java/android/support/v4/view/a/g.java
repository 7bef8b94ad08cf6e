package android.support.v4.view.a;

/**
 * API 19 bridge: the same callbacks as f, so the platform provider is built by f.
 */
class g {

    interface a extends f.a {
    }

    public static Object a(a bridge) {
        return f.a(bridge);
    }
}
