package com.welvibex.tools.utils

import java.util.TreeMap

object MD5Utils {

    /** A copy of the map ordered by key (the order signed parameters are joined in). */
    fun <V> sortMap(map: Map<String, V>): Map<String, V> = TreeMap(map)
}
