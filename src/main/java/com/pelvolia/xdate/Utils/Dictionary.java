/*
 * Maps numeric codes to labels from string-array resources. Each array is cached in a static map
 * keyed by resource id on first use. getItem treats codes as 1-based and falls back to "Ask me",
 * while getPreferenceItem is 0-based and falls back to "No preference". The multi-item methods map
 * a list of codes through getItem and drop misses.
 */
package com.pelvolia.xdate.Utils;

import android.content.res.Resources;

import com.pelvolia.xdate.MyApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Dictionary {
    public static final String NO_PREFERENCE = "No preference";
    public static final String NO_RESULT = "Ask me";

    /**
     * Shared by both getters and never cleared, so an array loaded by one is reused by the other.
     */
    private static Map<Integer, LinkedList<String>> dictionaryCache = new HashMap<>();

    public static String getItem(int resId, int index) {
        String value = NO_RESULT;

        // Zero or negative means no answer, and returns before any resource lookup.
        if (index <= 0) {
            return value;
        }

        try {
            if (!dictionaryCache.containsKey(resId)) {
                // A missing resource throws NotFoundException, which is caught below and leaves
                // NO_RESULT.
                String[] items = MyApplication.getContext().getResources().getStringArray(resId);
                LinkedList<String> list = new LinkedList<>();
                for (String tmp : items) {
                    list.add(tmp);
                }
                dictionaryCache.put(new Integer(resId), list);
            }

            LinkedList<String> items = dictionaryCache.get(resId);
            // Codes are 1-based: with ["A","B","C"], index 3 gives "C" and 4 gives "Ask me".
            index -= 1;
            if (index < items.size()) {
                value = items.get(index);
            }
        } catch (Resources.NotFoundException ex) {
        }

        return value;
    }

    public static String getPreferenceItem(int resId, int index) {
        String value = NO_PREFERENCE;
        try {
            if (!dictionaryCache.containsKey(resId)) {
                String[] items = MyApplication.getInstance().getResources().getStringArray(resId);
                LinkedList<String> list = new LinkedList<>();
                for (String tmp : items) {
                    list.add(tmp);
                }
                dictionaryCache.put(new Integer(resId), list);
            }

            LinkedList<String> items = dictionaryCache.get(resId);
            // The index is used as is: with ["A","B"], index 1 gives "B" and 2 gives "No
            // preference".
            if (index < items.size()) {
                value = items.get(index);
            }
        } catch (Resources.NotFoundException ex) {
        }

        return value;
    }


    public static String[] getMultiItems(int rid, List<Integer> idList) {
        List<String> dictionaryList = getMultiItemList(rid, idList);
        // An empty array argument makes toArray allocate one of the right size.
        return dictionaryList.toArray(new String[]{});
    }

    public static List<String> getMultiItemList(int rid, List<Integer> idList) {
        LinkedList<String> dicList = new LinkedList<>();
        // Codes that resolve to NO_RESULT are skipped, so the result can be shorter than idList. A
        // label whose own text equals "Ask me" is also dropped.
        for (Integer id : idList) {
            String dictionaryValue = getItem(rid, id);
            if (!NO_RESULT.equals(dictionaryValue)) {
                dicList.add(dictionaryValue);
            }
        }

        return dicList;
    }
}
