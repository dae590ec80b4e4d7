package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link CommonPKCS7Decoder} is the common base for decoding PKCS7
 * objects.
 * 
 */
public abstract class CommonPKCS7Decoder {

	/**
	 * Create the {@link CommonPKCS7Decoder}.
	 */
	protected CommonPKCS7Decoder() {
		super();
	}

	/**
	 * Close the {@link CommonPKCS7Decoder}.
	 * 
	 * Default implementation does nothing.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void close() throws SecurityApplicationException {
	}

	/**
	 * Decrypt all data in the <CODE>srcLocator</CODE> and store the result in
	 * the <CODE>dstLocator</CODE>.
	 * 
	 * @param srcLocator
	 *            The locator for the encrypted data.
	 * @param dstLocator
	 *            The locator to store the decrypted data.
	 * @exception SecurityApplicationException
	 *                In case of any problem during decryption.
	 */
	public void decrypt(final ILocator srcLocator, final ILocator dstLocator)
			throws SecurityApplicationException {
		// Held outside the try so the finally block can close the stream even when parsing or
		// processing fails.
		InputStream in = null;
		try {
			in = srcLocator.getInputStream();
			// The whole source stream is parsed into a CMS object before process runs, so the
			// input is fully read before any output is written.
			CMS cms = (CMS) ASN1BasedTools.create(CMS.FACTORY, in);
			process(cms, dstLocator);
		} catch (final IOException e) {
			// IOExceptions from reading or parsing become SecurityApplicationException, the only
			// checked exception callers see.
			throw new SecurityApplicationException(e);
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * Open the {@link CommonPKCS7Decoder}.
	 * 
	 * Default implementation does nothing.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void open() throws SecurityApplicationException {
	}

	/**
	 * Process the data in <code>cms</code> and write the result to
	 * <code>locator</code>.
	 * 
	 * @param cms
	 *            The parsed input data.
	 * @param locator
	 *            The locator to write the processed data to
	 * @throws SecurityApplicationException
	 */
	protected abstract void process(CMS cms, ILocator locator)
			throws SecurityApplicationException;
}
