package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManagerImpl;

/**
 * Stand-in for xUtils3's org.xutils.x (the library is not served here): the entry point the app
 * uses for its HTTP requests (x.http()) and for the one-time setup in MyApplication (x.Ext).
 */
public final class x {

    private x() {
    }

    public static HttpManager http() {
        return HttpManagerImpl.getInstance();
    }

    public static class Ext {
        private static Application app;
        private static boolean debug;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }

        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }
    }
}
