/*
 * Defines the common output step for PKCS7 encoders. A subclass turns an input locator into a CMS
 * structure in process, and encrypt writes that structure to the output locator's stream. The open
 * and close hooks do nothing here.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for pkcs7 encoder implementations.
 * 
 * 
 */
public abstract class CommonPKCS7Encoder {

	protected CommonPKCS7Encoder() {
		super();
	}

	public void close() throws SecurityApplicationException {
	}

	public void encrypt(ILocator input, ILocator output)
			throws EncryptorException {
		OutputStream os = null;
		try {
			// The CMS is built before the output stream is requested, so an exception from process
			// leaves the output locator unopened.
			CMS cms = process(input);
			os = output.getOutputStream();
			ASN1Tools.writeOn(os, cms);
		} catch (IOException e) {
			throw new EncryptorException(e);
		} finally {
			StreamTools.close(os);
		}
	}

	public void open() throws SecurityApplicationException {
	}

	public abstract CMS process(ILocator input) throws EncryptorException;
}
