package mgm.navigation.utils;

public class StringUtils {

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
