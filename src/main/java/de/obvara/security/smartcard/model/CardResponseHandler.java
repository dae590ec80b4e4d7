/*
 * Maps a command's instruction byte and a response's two status bytes to a rule that may raise an
 * exception. Rules are registered under a text key, and checkResponse tries keys from the most
 * specific to the most general. The first rule found decides the outcome. If no rule matches, the
 * response is accepted.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.util.HashMap;
import java.util.Map;

public class CardResponseHandler {

	/**
	 * Keys are lowercase "ins-sw1-sw2" strings; a "*" part works as a wildcard only because
	 * checkResponse asks for that literal text.
	 */
	private Map<String, CardResponseMap> responseMaps;

	public CardResponseHandler() {
		super();
		responseMaps = new HashMap<String, CardResponseMap>();
	}

	public void addResponseMap(String ins, String h1, String h2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String message) {
		// Registering the same three parts again replaces the earlier rule; parts must be written
		// as Integer.toHexString prints them, without leading zeros (0x0A is "a"), or lookups
		// never match.
		String key = String.valueOf((ins + "-" + h1 + "-" + h2).toLowerCase());
		responseMaps.put(key, CardResponseMap.create(ins, h1, h2,
				exceptionClass, message));
	}

	public void checkResponse(RequestAPDU requestAPDU,
			ResponseAPDU responseAPDU) throws CardApplicationException {
		// the instruction is used to choose the handling
		int ins = requestAPDU == null ? 0 : requestAPDU.getIns();
		// Example: ins 0xA4, status 6A 82 tries "a4-6a-82", "a4-6a-8*", "a4-6a-*", then the same
		// with "*" in place of "a4", and "*-*-*" last; a null request uses "0".
		CardResponseMap map = lookupResponseMap(hex(ins)
				+ "-" + hex(responseAPDU.getSw1()) + "-"
				+ hex(responseAPDU.getSw2()));
		if (map == null) {
			map = lookupResponseMap(hex(ins)
					+ "-" + hex(responseAPDU.getSw1()) + "-"
					+ hex(responseAPDU.getSw2() >> 4) + "*");
		}
		if (map == null) {
			map = lookupResponseMap(hex(ins)
					+ "-" + hex(responseAPDU.getSw1()) + "-*");
		}
		if (map == null) {
			map = lookupResponseMap("*-" + hex(responseAPDU.getSw1()) + "-"
					+ hex(responseAPDU.getSw2()));
		}
		if (map == null) {
			map = lookupResponseMap("*-" + hex(responseAPDU.getSw1()) + "-"
					+ hex(responseAPDU.getSw2() >> 4) + "*");
		}
		if (map == null) {
			map = lookupResponseMap("*-" + hex(responseAPDU.getSw1()) + "-*");
		}
		if (map == null) {
			map = lookupResponseMap("*-*-*");
		}
		// With no match the method returns and the response counts as accepted.
		if (map != null) {
			map.checkResponse(requestAPDU, responseAPDU);
		}
	}

	protected String hex(int value) {
		return Integer.toHexString(value);
	}

	protected CardResponseMap lookupResponseMap(String key) {
		return responseMaps.get(key.toLowerCase());
	}

}
