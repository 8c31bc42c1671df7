/*
 * Null-safe emptiness check that treats null and empty collections alike.
 */
package com.lansatro.camera.utils;

import java.util.Collection;

/**
 * 集合工具类
 */

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

}
