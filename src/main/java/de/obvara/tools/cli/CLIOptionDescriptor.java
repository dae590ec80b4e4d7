package de.obvara.tools.cli;

/**
 * Describes a command line option: short name, long name, description, whether it takes a
 * value, and the processor handling it.
 */
public class CLIOptionDescriptor {

	private final String description;

	/**
	 * Options take a value unless told otherwise. The parser then consumes the next argument that
	 * is not an option.
	 */
	private boolean hasArg = true;

	private final String longOpt;

	private final String opt;

	private CommonCLIOptionProcessor processor;

	public CLIOptionDescriptor(String opt, String longOpt, String description) {
		super();
		this.opt = opt;
		this.longOpt = longOpt;
		this.description = description;
	}

	public CLIOptionDescriptor(String opt, String longOpt, String description, boolean hasArg) {
		this(opt, longOpt, description);
		this.hasArg = hasArg;
	}

	public String getDescription() {
		return description;
	}

	public String getLongOpt() {
		return longOpt;
	}

	public String getOpt() {
		return opt;
	}

	public CommonCLIOptionProcessor getProcessor() {
		return processor;
	}

	public boolean hasArg() {
		return hasArg;
	}

	/**
	 * True when name is the short or the long name of this option.
	 */
	public boolean matches(String name) {
		// A null name never matches, even when opt or longOpt is null.
		return name != null && (name.equals(opt) || name.equals(longOpt));
	}

	public void setHasArg(boolean hasArg) {
		this.hasArg = hasArg;
	}

	/**
	 * CommonCLIOptionProcessor.getDescriptor sets this. CLIProcessor finds processors only through
	 * this field.
	 */
	public void setProcessor(CommonCLIOptionProcessor processor) {
		this.processor = processor;
	}

	@Override
	public String toString() {
		return "-" + opt + ", --" + longOpt + (hasArg ? " <value>" : "") + "  " + description; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
