/*
 * Holds one rule, an exception class and a message, and turns a failing response into a thrown
 * exception. checkResponse builds the exception by reflection, trying constructor forms one after
 * another. If none of them yields an instance, it falls back to a CardStatusCodeException. If no
 * class is set, the response is accepted.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

public class CardResponseMap {

	public static CardResponseMap create(String ins, String h1, String h2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String message) {
		return new CardResponseMap(ins, h1, h2, exceptionClass, message);
	}

	/**
	 * ins, sw1 and sw2 are only stored here; CardResponseHandler computes its key when the rule is
	 * added, so the setters do not move a registered rule.
	 */
	private String ins;

	private String sw1;

	private String sw2;

	private Class<? extends CardStatusCodeException> exceptionClass;

	private String message;

	public CardResponseMap(String ins, String h1, String h2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String message) {
		super();
		this.ins = ins;
		this.sw1 = h1;
		this.sw2 = h2;
		this.exceptionClass = exceptionClass;
		this.message = message;
	}

	public void checkResponse(RequestAPDU requestAPDU,
			ResponseAPDU responseAPDU) throws CardApplicationException {
		// A rule without an exception class marks these status words as accepted.
		if (exceptionClass == null) {
			return;
		}
		CardApplicationException result = null;
		if (result == null) {
			// Forms are tried from (sw1, sw2, message) down to no arguments. getConstructor sees
			// only public constructors, and any failure, including a constructor that throws,
			// moves on to the next form.
			try {
				result = exceptionClass.getConstructor(
						new Class<?>[] { int.class, int.class, String.class })
						.newInstance(responseAPDU.getSw1(),
								responseAPDU.getSw2(), message);
			} catch (Exception e) {
				// do nothing
			}
		}
		if (result == null) {
			try {
				result = exceptionClass.getConstructor(
						new Class<?>[] { int.class, int.class }).newInstance(
						responseAPDU.getSw1(), responseAPDU.getSw2());
			} catch (Exception e) {
				// do nothing
			}
		}
		if (result == null) {
			try {
				result = exceptionClass.getConstructor(
						new Class<?>[] { String.class }).newInstance(message);
			} catch (Exception e) {
				// do nothing
			}
		}
		if (result == null) {
			try {
				result = exceptionClass.getConstructor(new Class<?>[] {})
						.newInstance();
			} catch (Exception e) {
				// do nothing
			}
		}
		// This fallback keeps both status bytes and the message even when the configured class
		// offers no usable constructor.
		if (result == null) {
			result = new CardStatusCodeException(responseAPDU.getSw1(),
					responseAPDU.getSw2(), message);
		}
		// Once a class is set, every path reaches this throw, so the method never returns
		// normally.
		throw result;
	}

	public Class<? extends CardApplicationException> getExceptionClass() {
		return exceptionClass;
	}

	public String getIns() {
		return ins;
	}

	public String getMessage() {
		return message;
	}

	public String getSw1() {
		return sw1;
	}

	public String getSw2() {
		return sw2;
	}

	public void setExceptionClass(
			Class<? extends CardStatusCodeException> exceptionClass) {
		this.exceptionClass = exceptionClass;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSw1(String h1) {
		this.sw1 = h1;
	}

	public void setSw2(String h2) {
		this.sw2 = h2;
	}
}
