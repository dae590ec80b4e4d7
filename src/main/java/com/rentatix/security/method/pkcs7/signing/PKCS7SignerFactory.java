package com.rentatix.security.method.pkcs7.signing;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.method.pkcs7.signing.AttributeTSPProvider;
import de.obvara.security.method.pkcs7.signing.CMSSignerTools;
import de.obvara.security.method.pkcs7.signing.PKCS7Signer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Signs a hash (arg <code>hash</code>, its algorithm told by arg <code>digester</code> or by its
 * length) into a detached CMS signature with the digest signer of arg <code>digestSigner</code>
 * (an {@link ISigner} or its instance spec), through {@link PKCS7Signer}; with arg
 * <code>timestampDevice</code> the signature gets a signature timestamp. The result is the
 * {@link de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer}.
 */
public class PKCS7SignerFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor signing one hash.
	 */
	public static class PKCS7HashSigner extends CommonSecurityProcessor {

		public PKCS7HashSigner(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			// A missing hash fails before any signer is looked up, so nothing needs disposing on
			// that path.
			byte[] hash = ArgTools.getByteArray(getArgs(), ARG_HASH, null);
			if (hash == null) {
				throw new IllegalArgumentException("hash missing"); //$NON-NLS-1$
			}
			String algorithm = ArgTools.getString(getArgs(), "digester", null); //$NON-NLS-1$
			// With no digester arg the algorithm is taken from the hash itself; with one, that
			// name is used for the given hash.
			IDigest digest = algorithm == null ? DigestTools.createDigest(hash) : DigestTools.createDigest(algorithm, hash);
			Object arg = getArgs().get(ISigner.ARG_DIGESTSIGNER);
			// An ISigner passed directly is used as is; otherwise one is created from the instance
			// spec under the same key.
			ISigner signer = arg instanceof ISigner ? (ISigner) arg : SignerTools.getSigner(getArgs(), ISigner.ARG_DIGESTSIGNER);
			if (signer == null) {
				throw new IllegalArgumentException("digestSigner missing"); //$NON-NLS-1$
			}
			try {
				signer.buildCertificatePath();
				PKCS7Signer pkcs7Signer = new PKCS7Signer(signer);
				ITimestampCreator timestampCreator = CMSSignerTools.getTimestampCreator(getArgs());
				if (timestampCreator != null) {
					pkcs7Signer.addAttributeProvider(new AttributeTSPProvider(timestampCreator));
				}
				setResult(pkcs7Signer.sign(digest));
			} finally {
				// Only a signer created here is disposed; a signer handed in through the args is
				// left to the caller.
				if (signer != arg) {
					signer.dispose();
				}
			}
			// Reached only when signing did not throw.
			ok();
		}
	}

	public static final String ARG_HASH = "hash"; //$NON-NLS-1$

	public static final String ID = PKCS7SignerFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new PKCS7HashSigner(this);
	}
}
