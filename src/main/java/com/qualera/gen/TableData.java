/*
 * Collects column names and rows of values, then turns them into a column-oriented map.
 */
package com.qualera.gen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableData {
    List<String> keys  = new ArrayList<>();
    List<String[]> rows = new ArrayList<>();

    public int getKeyCount(){
        return keys.size();
    }

    public void addKey(String key){
        keys.add(key);
    }



    public int getRowCount(){
        return rows.size();
    }

    public void addRow(String...values){
        rows.add(values);
    }

    /**
     * Keys keep their insertion order, and each row must have at least as many values as there are
     * keys. Example: keys A, B with rows [1, 2] and [3, 4] give {A=[1, 3], B=[2, 4]}. A repeated
     * key keeps its first position but ends up holding the later column.
     */
    public Map<String, List<String>> toMap() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        int keyCount = getKeyCount();
        int rowCount = getRowCount();
        for (int x = 0; x < keyCount; ++x) {
            String key = keys.get(x);
            List<String> column = new ArrayList<>();
            for (int y = 0; y < rowCount; ++y) {
                column.add(rows.get(y)[x]);
            }
            map.put(key, column);
        }

        return map;
    }
}
