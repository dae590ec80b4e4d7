package de.obvara.security.smartcard.model;

/**
 * A card command: builds the request APDUs of one instruction for a card operating system.
 */
public interface ICommand {

	/**
	 * The class byte used for the command.
	 */
	public int getCla();

	/**
	 * The command interface (or class) the command is registered under.
	 */
	public Class getCommandType();
}
