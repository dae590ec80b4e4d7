// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class Token.
package de.bdr.signme.api.v2.gen;

/**
 * A signature token of an identity.
 */
public class Token {

	private String tokenId;

	private TokenCapability capability;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public TokenCapability getCapability() {
		return capability;
	}

	public void setCapability(TokenCapability capability) {
		this.capability = capability;
	}
}
