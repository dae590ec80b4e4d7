package de.obvara.tools.cli;

/**
 * An option found on a command line ("-name value" or "--longname value"), or a bare argument
 * taken by an argument processor.
 */
public interface ICLIOption {

	/**
	 * The option name as given (without leading dashes), null for a bare argument.
	 */
	public String getName();

	/**
	 * The option's value, null when it has none.
	 */
	public String getValue();
}
