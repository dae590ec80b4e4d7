/*
 * Base for debug-card secure-PIN-entry tests. It refuses any card product that is not the debug
 * card and selects the debug application before the subclass tests run. Errors are collected as
 * text rather than thrown, and that text becomes the cardlet's result. A context label describing
 * the current case is kept for the subclasses' context output.
 */
package de.obvara.security.smartcard.cardlet.debugcard;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.product.debug.DebugCardProduct;
import de.obvara.security.smartcard.product.debug.DebugCardTools;

public abstract class SPECardlet extends CardConnectionCardlet<String> {

	private String contextLabel;

	/**
	 * Error text gathered during one run; an empty buffer means every case passed.
	 */
	private final StringBuilder messages = new StringBuilder();
	
	public SPECardlet() {
	}

	public SPECardlet(ICardConnection cardConnection) {
		super(cardConnection);
	}

	protected void basicPerformPrepare() throws Exception {
		super.basicPerformPrepare();
		// Clearing the buffer first keeps errors from an earlier run out of this result.
		messages.setLength(0);
		// Any non-debug product aborts the run here, before the debug application is selected.
		if (!(getCardProduct() instanceof DebugCardProduct)) {
			throw new Exception("must use a debug card");
		}
		// Activate the application we are to test
		DebugCardTools.selectDebugApplication(getCardConnection());
	}

	/**
	 * @return Returns the contextLabel.
	 */
	protected String getContextLabel() {
		// An unset label reads as an empty string, so callers can append it without a null check.
		if (contextLabel == null) {
			return "";
		}
		return contextLabel;
	}

	public String getMessages() {
		return messages.toString();
	}

	public String getResult() {
		return getMessages();
	}

	/**
	 * Appends the error text and the cardlet label, followed by a blank line, and returns without
	 * throwing, so the remaining cases still run.
	 */
	protected void reportError(Exception e) {
		messages.append("Error: ");
		messages.append(e.getLocalizedMessage());
		messages.append("\n");
		messages.append(getLabel());
		messages.append("\n");
		messages.append("\n");
	}

	protected void setContextLabel(String contextLabel) {
		this.contextLabel = contextLabel;
	}
}
