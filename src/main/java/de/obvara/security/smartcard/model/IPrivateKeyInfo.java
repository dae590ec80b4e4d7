package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.List;

/**
 * Describes a private key of a card: its directory, reference and the mechanisms it supports.
 */
public interface IPrivateKeyInfo {

	public CardFileSelector getDirectory();

	public String getEncryptionAlgorithmName();

	public String getId();

	public List<IMechanism> getMechanisms();

	/**
	 * The key reference, valid within getDirectory.
	 */
	public int getReference();

	public IMechanism lookupMechanism(String mechanismId);
}
