package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * Common base of card operating systems: an ISO 7816-4 command set, specialised by subclasses.
 */
public class CommonCardOperatingSystem implements ICardOperatingSystem {

	private ISOCommandSet commandSet;

	public CommonCardOperatingSystem() {
		super();
	}

	/**
	 * The command set of this system; ISO by default.
	 */
	protected ISOCommandSet createCommandSet() {
		return new ISOCommandSet();
	}

	@Override
	public <T extends ICommand> T getCommand(Class<T> type) {
		return getCommandSet().getCommand(type);
	}

	/**
	 * The command set is created lazily on first use, so a subclass's createCommandSet override
	 * takes effect even though the constructor never calls it. The method is synchronized so that
	 * concurrent callers share one set.
	 */
	protected synchronized ISOCommandSet getCommandSet() {
		if (commandSet == null) {
			commandSet = createCommandSet();
		}
		return commandSet;
	}

	@Override
	public String getName() {
		return "ISO 7816"; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getName();
	}
}
