/*
 * Holds two permission name strings, each made by joining a prefix to a package name, grouped in a
 * nested class.
 */
package com.teltaria.mxteacher.gardener;

/**
 * <b>功能描述：</b>常量类 <br>
 */
public final class Manifest {
    public static final class permission {

        public static final String client = "baidu.push.permission.WRITE_PUSHINFOPROVIDER."
                + "com.norneren.mt.client";

        public static final String gardener = "getui.permission.GetuiService."
                + "com.teltaria.mxteacher.gardener";

    }
}
