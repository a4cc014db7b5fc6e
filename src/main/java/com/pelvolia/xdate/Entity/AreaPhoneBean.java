/*
 * Serializable record of public string fields describing one area, with ComparatorPY to sort such
 * records by English name.
 */
package com.pelvolia.xdate.Entity;

import java.io.Serializable;
import java.util.Comparator;

public class AreaPhoneBean implements Serializable {

    public String name;
    public String name_py;
    public String code;
    public String en_name;
    public String fisrtSpell;
    public String locale;

    public AreaPhoneBean() {

    }

    /**
     * 
     * 국가별로 sort
     * 
     *
     */
    public static class ComparatorPY implements Comparator<AreaPhoneBean> {

        public int compare(AreaPhoneBean o1, AreaPhoneBean o2) {

            String str1 = o1.en_name;
            String str2 = o2.en_name;
            // Case is ignored, so "chad" and "Chad" compare equal.
            return str1.compareToIgnoreCase(str2);
        }

    }

}
