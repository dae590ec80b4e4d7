package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;

/**
 * A Windows (NTLM) credential: user, password and domain. Empty values stand for the logged
 * on user.
 */
public class NTCredential extends UserPasswordCredential {

	private final String domain;

	public NTCredential(String user, Secret secret, String domain) {
		super(user, secret);
		// A null or empty domain is stored as given; no default is filled in.
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}
}
