package de.obvara.scripting.security;

/**
 * Where a script comes from, deciding what it may do: trusted scripts (files of the user) reach
 * Java, untrusted ones (embedded in documents) only the scripting objects.
 */
public interface IProtectionDomain {

	/**
	 * A name of the origin for messages.
	 */
	public String getName();

	/**
	 * True lets a script reach Java. False limits it to the scripting objects.
	 */
	public boolean isTrusted();

}
