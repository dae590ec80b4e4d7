package de.obvara.security.method.xml.signing;

import javax.annotation.PostConstruct;

import org.apache.xml.security.utils.resolver.ResourceResolver;

/**
 * Support class for a container that carries all settings for a provider
 * environment and provides this to the component that needs them.
 * 
 */
public class XMLSignatureEnvironment {

	private static XMLSignatureEnvironment ACTIVE;

	public static XMLSignatureEnvironment get() {
		if (ACTIVE == null) {
			// The constructor stores itself in ACTIVE; get() never calls install(), so no resolver
			// is registered on this path.
			new XMLSignatureEnvironment();
		}
		return ACTIVE;
	}

	/**
	 * Each new instance replaces ACTIVE, so the last one constructed wins.
	 */
	public XMLSignatureEnvironment() {
		ACTIVE = this;
	}

	@PostConstruct
	public void install() {
		ResourceResolver.register(new ResolverLocalFilesystem(), true);
	}
}
