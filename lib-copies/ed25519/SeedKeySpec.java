/*
 * Derives an Ed25519 scalar when constructed from a 32-byte seed. The seed is hashed with the
 * signer's hash algorithm, and the first 32 digest bytes are clamped and handed to the signer's
 * scalar operations.
 */
package ed25519;

import curve.CurveField;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public final class SeedKeySpec implements KeySpec {
    public SeedKeySpec(byte[] seed, Ed25519Signer signer) {
        int length = seed.length;
        CurveField curveField = signer.curve.field;
        // A seed of any other length is rejected before any hashing happens.
        if(length == 32) {
            MessageDigest digest;
            byte[] hash;
            try {
                digest = MessageDigest.getInstance(signer.hashAlgorithm);
                CurveField hashField = signer.curve.field;
                hash = digest.digest(seed);
                // clamp the hashed seed into a valid scalar
                hash[0] = (byte)(hash[0] & -8);
                // On byte 0, masking with -8 clears the low three bits, so 0x57 becomes 0x50.
                // Here, masking with 63 clears the top two bits and OR with 64 sets bit 6, so 0xFF
                // becomes 0x7F.
                hash[31] = (byte)(hash[31] & 63 | 64);
                seed = Arrays.copyOfRange(hash, 0, 32);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException("Unsupported hash algorithm");
            }

            signer.scalarOps.apply(seed);
        } else {
            throw new IllegalArgumentException("seed length is wrong");
        }
    }

    public SeedKeySpec() {}
}
