/*
 * Serves as the base for card applications that change the card's file structure. Subclasses
 * supply creating DFs and EFs and activating, deactivating, deleting and terminating files, each
 * addressed by a CardFileSelector or a file id. The class itself only fills the
 * CardApplicationAdapter hooks: no authentication PIN, this abstract class as the application
 * type, and "CardManagement" as the message prompt prefix.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Common base of card management applications (create, activate, deactivate, delete and
 * terminate files).
 */
public abstract class AbstractCardManagementApp extends CardApplicationAdapter {

	protected AbstractCardManagementApp() {
		super();
	}

	public abstract boolean activate(CardFileSelector fileSelector) throws CardApplicationException;

	public abstract void createDf(CardFileId dirName, String label) throws CardApplicationException;

	public abstract void createEf(CardFileId fileId, int size) throws CardApplicationException;

	public abstract boolean deactivate(CardFileSelector fileSelector) throws CardApplicationException;

	public abstract boolean delete(CardFileSelector fileSelector) throws CardApplicationException;

	@Override
	protected IPinInfo getAuthenticationPinInfo() {
		// Returns null, so no authentication PIN is named for this application.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		// Reports the abstract class itself as the application type, while AbstractFileSystemApp
		// reports its interface instead.
		return AbstractCardManagementApp.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "CardManagement"; //$NON-NLS-1$
	}

	public abstract boolean terminateCard() throws CardApplicationException;

	public abstract boolean terminateDf(CardFileSelector fileSelector) throws CardApplicationException;

	public abstract boolean terminateEf(CardFileSelector fileSelector) throws CardApplicationException;
}
