package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;

/**
 * Creates {@link ICryptdec} instances of one algorithm version, known by its id.
 */
public interface ICryptdecFactory {

	/** A new cryptdec. */
	ICryptdec createCryptdec() throws GeneralSecurityException;

	/** The id of the algorithm version, e.g. "v2". */
	String getId();
}
