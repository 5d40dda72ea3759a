/*
 * Returns a new list of a map's entries sorted by key in ascending String order, leaving the map
 * itself unchanged.
 */
package com.selsarix.miitee.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MapSortUtil {

    public static <T> List<Map.Entry<String, T>> sortMap(Map<String, T> map) {
        List<Map.Entry<String, T>> entryList = new ArrayList<>(map.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, T>>() {
            @Override
            public int compare(Map.Entry<String, T> o1, Map.Entry<String, T> o2) {
                // compareTo is case-sensitive and compares UTF-16 code units, so "B" sorts before
                // "a".
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        return entryList;
    }
}
