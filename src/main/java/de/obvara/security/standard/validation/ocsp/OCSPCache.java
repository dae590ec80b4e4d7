/*
 * Holds one shared OCSP cache, creating a StandardOCSPCache on first get unless set has supplied
 * another.
 */
package de.obvara.security.standard.validation.ocsp;

public class OCSPCache {

	private static IOCSPCache Active;

	public static IOCSPCache get() {
		if (Active == null) {
			Active = new StandardOCSPCache();
		}
		return Active;
	}

	public static void set(IOCSPCache nextActive) {
		Active = nextActive;
	}

}
