package de.obvara.tools.cli;

/**
 * An option processor that also takes bare arguments (arguments without an option name).
 */
public interface ICLIArgProcessor {

	/**
	 * Returning true claims the argument, and later processors are not asked.
	 */
	public boolean canProcessArgument(String argument);
}
