/*
 * Signs data by hashing it locally with the given digester and passing only the finished digest to
 * the wrapped signer. Calls run init-sign first, then any number of updates that stream bytes into
 * the digester, then engineSign, which finishes the digest and asks the signer for the signature
 * bytes. Signing must start with the placeholder key from WrappedSignerKeystoreSpi.
 */
package de.obvara.security.standard.signing.jca;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * A {@link SignatureSpi} that wraps an
 * {@link de.obvara.security.app.signature.ISigner} basic level signer.
 * <p>
 * The data is digested locally and the digest is signed by the
 * {@link de.obvara.security.app.signature.ISigner}.
 */
public class WrappedSignerSignatureSpi extends SignatureSpi {

	private ISigner digestSigner;

	private IDigester digester;

	public WrappedSignerSignatureSpi(ISigner digestSigner, IDigester digester) {
		super();
		this.digestSigner = digestSigner;
		this.digester = digester;
	}

	@Override
	protected Object engineGetParameter(String algorithm) throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) {
		// Any other key type, including null, throws IllegalArgumentException; the key is not used
		// beyond this check.
		if (!(privateKey instanceof WrappedSignerKeystoreSpi.PrivateKey)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {
	}

	@Override
	protected void engineSetParameter(String algorithm, Object params) throws InvalidParameterException {
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// Every failure from digesting or signing, checked or unchecked, is rethrown as
			// SignatureException with the original as its cause.
			byte[] digest = digester.digestFinal().getEncoded();
			byte[] signature = digestSigner.sign(digest);
			return signature;
		} catch (Exception ex) {
			throw new SignatureException(ex.getLocalizedMessage(), ex);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// The IOException is caught only because digestUpdate declares it; the source here is
			// an in-memory stream.
			digester.digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException ex) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// The stream covers b from off for len bytes, capped at the end of the array.
			digester.digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException ex) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		// verification is not supported
		return false;
	}

}
