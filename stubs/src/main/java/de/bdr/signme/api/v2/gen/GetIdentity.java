// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class GetIdentity.
package de.bdr.signme.api.v2.gen;

/**
 * Request for an identity, selected by username.
 */
public class GetIdentity {

	private IdentitySelector identitySelector;

	public IdentitySelector getIdentitySelector() {
		return identitySelector;
	}

	public void setIdentitySelector(IdentitySelector identitySelector) {
		this.identitySelector = identitySelector;
	}
}
