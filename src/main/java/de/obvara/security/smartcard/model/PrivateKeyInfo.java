package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard implementation of the IPrivateKeyInfo interface.
 * 
 */
public class PrivateKeyInfo implements IPrivateKeyInfo {

	private final String id;

	private final CardFileSelector directory;

	private final int reference;

	private final String encryptionAlgorithmName;

	private final List<IMechanism> mechanisms;

	/**
	 * @param directory
	 * @param reference
	 * @param mechanisms
	 */
	public PrivateKeyInfo(String id, CardFileSelector directory, int reference,
			String encryptionAlgorithmName, List<IMechanism> mechanisms) {
		super();
		this.id = id;
		this.directory = directory;
		this.reference = reference;
		this.encryptionAlgorithmName = encryptionAlgorithmName;
		this.mechanisms = mechanisms;
	}

	/**
	 * The {@link CardFileSelector} used to reference the key within the card.
	 * Can be used to determine whether the key is in the MF or in some DF.
	 * 
	 * @return see above.
	 */
	public CardFileSelector getDirectory() {
		return directory;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPrivateKeyInfo#getEncryptionAlgorithmName
	 * ()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		return encryptionAlgorithmName;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPrivateKeyInfo#getId()
	 */
	public String getId() {
		return id;
	}

	public List<IMechanism> getMechanisms() {
		// Returns a copy, so callers cannot change this key's mechanisms. The constructor,
		// however, keeps the list it is given without copying it.
		return new ArrayList<IMechanism>(mechanisms);
	}

	public int getReference() {
		return reference;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPrivateKeyInfo#lookupMechanism(java.lang.String)
	 */
	@Override
	public IMechanism lookupMechanism(String mechanismId) {
		for (IMechanism mechanism : mechanisms) {
			if (mechanismId.equals(mechanism.getId())) {
				return mechanism;
			}
		}
		return null;
	}

	/**
	 * Returns a new info with only the directory replaced. The mechanism list is shared with this
	 * one, not copied.
	 */
	public PrivateKeyInfo relocate(CardFileSelector selector) {
		return new PrivateKeyInfo(this.getId(), selector, this.getReference(),
				this.getEncryptionAlgorithmName(), this.mechanisms);
	}

}
