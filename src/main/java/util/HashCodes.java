package util;

/** Small helpers for the value objects' generated members. */
public final class HashCodes {
    private HashCodes() {
    }

    /** One hashCode step: adds the hash of s (0 for null) to x and multiplies by m. */
    public static int addHash(int x, String s, int m) {
        return (x + (s == null ? 0 : s.hashCode())) * m;
    }
}
