/*
 * Signature service configured with a signer password and a signer identifier. Each is read from
 * an attribute of the configuration element and declared as a String under digestSigner.args
 * before the superclass configuration runs.
 */
package de.obvara.security.service.sign;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.infoset.IElement;

/**
 * A signature service that signs documents with a keystore.
 */
public class KeystoreService extends SignatureService {

	public KeystoreService() {

	}

	public KeystoreService(IFactory factory) {
		super(factory);
	}

	@Override
    public void configure(IElement element) throws ConfigurationException {
		// An absent attribute gives null, which is handed to checkNotEmpty. Both declarations are
		// made before super.configure, which then sets the signer.
		setSignerPassword(element.attributeValue("signerPassword", null)); //$NON-NLS-1$
        setSignerIdentifier(element.attributeValue(
                "signerIdentifier", null)); //$NON-NLS-1$
		super.configure(element);
	}

	private void setSignerIdentifier(String signerIdentifier) {
		// A DeclarationException is caught and dropped, so a failed declaration does not stop
		// configure.
		try {
            declare("digestSigner.args.signerIdentifier", null, //$NON-NLS-1$
                    checkNotEmpty(signerIdentifier), String.class);
		} catch (DeclarationException e) {
		}
	}

	private void setSignerPassword(String signerPassword) {
		try {
			declare("digestSigner.args.signerPassword", null,
                    checkNotEmpty(signerPassword), String.class);
		} catch (DeclarationException e) {
		}
	}

}
