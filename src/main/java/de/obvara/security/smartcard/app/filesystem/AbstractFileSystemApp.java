/*
 * Serves as the base for file system applications. It implements none of IFileSystemApplication's
 * operations and only fills the adapter hooks: IFileSystemApplication as the type, "FileSystem" as
 * the prompt prefix, and no PIN.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;

/**
 * Common base of file system applications: no authentication of their own.
 */
public abstract class AbstractFileSystemApp extends CardApplicationAdapter implements IFileSystemApplication {

	protected AbstractFileSystemApp() {
		super();
	}

	@Override
	protected IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IFileSystemApplication.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "FileSystem"; //$NON-NLS-1$
	}
}
