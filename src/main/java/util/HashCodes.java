package util;

/** Small helpers for the value objects' generated members. */
public final class HashCodes {
    private HashCodes() {
    }

    /** One hashCode step: adds the hash of value (0 for null) to hash and multiplies by multiplier. */
    public static int addHash(int hash, String value, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
