package com.galmera.android.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null or blank (whitespace only) counts as null.
     */
    public static boolean isNull(String str) {
        return isNull(str, true);
    }

    /**
     * With trim set, a whitespace-only string counts as null too.
     */
    public static boolean isNull(String str, boolean trim) {
        return str == null || (trim ? str.trim() : str).length() == 0;
    }

    /**
     * The first maxLength characters; a shorter string, or null, comes back as it is.
     */
    public static String getSubString(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }

    /**
     * The number in a formatted price, with "." as its decimal point: "$1,234.50" and
     * "1.234,50 €" both give "1234.50", "¥1,234" gives "1234". The last "." or "," is the decimal
     * point unless exactly three digits follow it, which makes it a group separator. A price
     * without digits gives "".
     */
    public static String getNumFromStr(String str) {
        if (str == null) {
            return "";
        }
        String num = str.replaceAll("[^0-9.,]", "");
        String fraction = "";
        int point = Math.max(num.lastIndexOf('.'), num.lastIndexOf(','));
        if (point >= 0 && num.length() - point - 1 != 3) {
            fraction = num.substring(point + 1);
            num = num.substring(0, point);
        }
        num = num.replaceAll("[.,]", "");
        return fraction.length() == 0 ? num : num + "." + fraction;
    }

    /**
     * How many times target occurs in src, without overlaps.
     */
    public static int appearNumber(String src, String target) {
        if (isEmpty(src) || isEmpty(target)) {
            return 0;
        }
        int count = 0;
        int index = src.indexOf(target);
        while (index >= 0) {
            count++;
            index = src.indexOf(target, index + target.length());
        }
        return count;
    }
}
