// Stand-in for jianxiexpression's ExpressionCache: the recently used emoji codes, newest first.
package com.mabeijianxi.jianxiexpression.core;

public class ExpressionCache {
    private static String[] recent = new String[21];

    public static String[] getRecentExpression() {
        return recent;
    }

    public static void setRecentExpression(String[] codes) {
        recent = codes;
    }

    /** Moves code to the front, dropping its older copy or, when full, the oldest code. */
    public static void addRecent(String code) {
        String[] next = new String[recent.length];
        next[0] = code;
        int j = 1;
        for (String c : recent) {
            if (c != null && !c.equals(code) && j < next.length) {
                next[j++] = c;
            }
        }
        recent = next;
    }
}
