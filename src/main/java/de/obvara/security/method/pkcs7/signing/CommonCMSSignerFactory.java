/*
 * Creates PKCS7Signer instances. basicCreateInstance gets the digest signer from the arguments
 * through CMSSignerTools and wraps it in a PKCS7Signer. It then calls prepareCMSSigner, which does
 * nothing here, so subclasses use it to configure the signer before it is returned.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class CommonCMSSignerFactory extends
		CommonInstantiatingFactory<IPKCS7Signer> {

	protected CommonCMSSignerFactory() {
		super();
	}

	@Override
	protected IPKCS7Signer basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ISigner digestSigner = CMSSignerTools.getSigner(args);
		PKCS7Signer signer = new PKCS7Signer(digestSigner);
		prepareCMSSigner(signer, args);
		return signer;
	}

	public Class<IPKCS7Signer> getResultType() {
		return IPKCS7Signer.class;
	}

	/**
	 * Subclasses override this hook to set up the new signer from the same args; it may throw
	 * ObjectCreationException.
	 */
	protected void prepareCMSSigner(IPKCS7Signer signer, IArgs args)
			throws ObjectCreationException {
	}

}
