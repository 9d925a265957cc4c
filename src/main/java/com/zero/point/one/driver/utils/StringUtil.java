package com.zero.point.one.driver.utils;

public class StringUtil {

    /**
     * Keeps keepHead leading and keepTail trailing characters and masks the rest with '*',
     * e.g. ("13812345678", 3, 4) gives "138****5678".
     */
    public static String dimStrings(String s, int keepHead, int keepTail) {
        if (s == null) {
            return "";
        }
        if (s.length() <= keepHead + keepTail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepHead));
        for (int i = keepHead; i < s.length() - keepTail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keepTail)).toString();
    }
}
