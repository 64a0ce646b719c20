/*
 * Names the Ed25519 algorithm and passes the curve and scalar operations to the ParameterSpec
 * superclass.
 */
package ed25519;

import curve.Curve;
import curve.ScalarOps;

public final class Ed25519Signer extends ParameterSpec {
    public final String algorithm;

    public Ed25519Signer(Curve keyGenerator, ScalarOps keyFactory) {
        super(keyGenerator, keyFactory);
        this.algorithm = "Ed25519";
    }
}
