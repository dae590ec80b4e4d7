/*
 * Holds encrypted data: the locator and the algorithm OID are fixed at construction, while the
 * algorithm parameters are set later and stay null until then.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * The plain {@link IEncryptedData}.
 */
public class EncryptedData implements IEncryptedData {

	private final ILocator locator;

	private final String algorithmOID;

	private byte[] algorithmParameters;

	public EncryptedData(ILocator locator, String algorithmOID) {
		super();
		this.locator = locator;
		this.algorithmOID = algorithmOID;
	}

	@Override
	public String getAlgorithmOID() {
		return algorithmOID;
	}

	@Override
	public byte[] getAlgorithmParameters() {
		return algorithmParameters;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The array is stored as given, so later changes to it show through getAlgorithmParameters.
	 */
	public void setAlgorithmParameters(byte[] algorithmParameters) {
		this.algorithmParameters = algorithmParameters;
	}

}
