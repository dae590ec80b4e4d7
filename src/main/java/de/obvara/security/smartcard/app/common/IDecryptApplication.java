/*
 * Declares decryption with a card holder key: decrypt turns a cipher into plain data, and the
 * key's algorithm and the supported algorithm names can be queried.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;

/**
 * Decrypts data encrypted for a card holder key.
 */
public interface IDecryptApplication extends ICardHolderApplication {

	public byte[] decrypt(byte[] cipher) throws CardApplicationException;

	public String getEncryptionAlgorithmName();

	public Collection<String> getSupportedEncryptionAlgorithmNames();
}
