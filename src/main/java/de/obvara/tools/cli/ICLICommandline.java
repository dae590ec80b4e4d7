package de.obvara.tools.cli;

import java.util.List;

/**
 * A parsed command line: options and bare arguments in their order.
 */
public interface ICLICommandline {

	/**
	 * The options and bare arguments (options with a null name) in command line order.
	 */
	public List<ICLIOption> getOptions();

	/**
	 * CLIProcessor sets this to true once all groups have run without an exception.
	 */
	public boolean isProcessed();

	public void setProcessed(boolean processed);
}
