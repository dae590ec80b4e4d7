package de.obvara.security.method.pkcs7.verification;

import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * An exception indicating that some data is needed to validate a signature, that
 * is not provided.
 */
public class NoReferenceDataProvidedException extends IOException {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public NoReferenceDataProvidedException() {
		super();
	}

	/**
	 * The message text always comes from the package message bundle, whatever detail was given.
	 */
	@Override
	public String getLocalizedMessage() {
		return Msg.getString("NoReferenceDataProvidedException.message");
	}

}
