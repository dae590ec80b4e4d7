package de.obvara.security.smartcard.model;

/**
 * A card operating system: the command set the card understands.
 */
public interface ICardOperatingSystem {

	/**
	 * The command of <code>type</code>, or <code>null</code> when the system has none.
	 */
	public <T extends ICommand> T getCommand(Class<T> type);

	/**
	 * CommonCardOperatingSystem also returns this name from toString.
	 */
	public String getName();
}
