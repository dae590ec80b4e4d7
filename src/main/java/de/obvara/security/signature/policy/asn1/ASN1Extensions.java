/*
 * Presents an ASN.1 SignPolExtensions list through IExtensionSupport, wrapping each SignPolExtn in
 * a new ASN1Extension on every lookup.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.SignPolExtensions;
import de.obvara.asn1.policy.SignPolExtn;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.IExtensionSupport;

public class ASN1Extensions implements IExtensionSupport {

	private SignPolExtensions impl;

	public ASN1Extensions(SignPolExtensions impl) {
		this.impl = impl;
	}

	@Override
	public IExtension getExtension(String id) {
		SignPolExtn extension = impl.getExtensionById(id);
		if (extension == null) {
			return null;
		} else {
			return new ASN1Extension(extension);
		}
	}

	@Override
	public IExtension[] getExtensions() {
		IExtension[] result = new IExtension[impl.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new ASN1Extension(impl.getExtension(i));
		}
		return result;
	}
}
