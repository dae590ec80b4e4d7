/*
 * Ties each signature level to its short id, used in getSignatureTypeDigest, and to the API token
 * capability that a token must offer for signing at that level.
 */
package de.obvara.security.device.signme.common;

public enum SignatureLevel {
    BASIC("BAS", de.bdr.signme.api.v2.gen.TokenCapability.SIGNATURE_BASIC),
    ADVANCED("ADV", de.bdr.signme.api.v2.gen.TokenCapability.SIGNATURE_ADVANCED),
    QUALIFIED("QES", de.bdr.signme.api.v2.gen.TokenCapability.SIGNATURE_QUALIFIED);

    private final String id;

    private final de.bdr.signme.api.v2.gen.TokenCapability capability;

    SignatureLevel(String id, de.bdr.signme.api.v2.gen.TokenCapability capability) {
        this.id = id;
        this.capability = capability;
    }

    public de.bdr.signme.api.v2.gen.TokenCapability getCapability() {
        return capability;
    }

    public String getId() {
        return id;
    }

}
