package de.obvara.tools.cli;

/**
 * Base of the processors of a command line option. An auxiliary option (this class) sets data
 * for the main option it belongs to; main options derive from
 * {@link CommonCLIOptionMainProcessor}.
 */
public abstract class CommonCLIOptionProcessor {

	private CLIOptionDescriptor descriptor;

	protected CommonCLIOptionProcessor() {
		super();
	}

	/**
	 * The descriptor of this processor's option, bound to this processor.
	 */
	public synchronized CLIOptionDescriptor getDescriptor() {
		// The descriptor is created once and cached, so the registry and CLIProcessor see the same
		// instance.
		if (descriptor == null) {
			descriptor = getOptionDescriptor();
			// This binding is what lets CLIProcessor reach this processor through the descriptor.
			descriptor.setProcessor(this);
		}
		return descriptor;
	}

	public String getLongOpt() {
		return getDescriptor().getLongOpt();
	}

	/**
	 * A new descriptor of the option handled here.
	 */
	public abstract CLIOptionDescriptor getOptionDescriptor();

	/**
	 * Prepares an occurrence of the option before its auxiliary options are processed.
	 */
	public void initOption(ICLIProcessor cliProcessor, ICLIOption option) throws CLIException {
		// nothing to prepare
	}

	/**
	 * True for main options, which group the auxiliary options around them.
	 */
	public boolean isMain() {
		return false;
	}

	public abstract void processOption(ICLIProcessor cliProcessor, ICLIOption option) throws CLIException;
}
