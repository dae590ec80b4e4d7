package de.obvara.tools.cli;

/**
 * Base of the processors of main options (e.g. import, export). Each occurrence starts with
 * fresh data; the auxiliary options given with it then set data before it is processed. Objects
 * passed between main options (e.g. documents) go on the processor's stack.
 */
public abstract class CommonCLIOptionMainProcessor extends CommonCLIOptionProcessor {

	public static final String ATTR_PROCESSORARGS = "processorArgs"; //$NON-NLS-1$

	@Override
	public void initOption(ICLIProcessor cliProcessor, ICLIOption option) throws CLIException {
		super.initOption(cliProcessor, option);
		// Clears the data left by the previous group, so this occurrence's auxiliary options start
		// from nothing.
		cliProcessor.clearData();
	}

	@Override
	public boolean isMain() {
		return true;
	}

	/**
	 * The top of the stack when it is an instance of type, else null.
	 */
	protected Object peek(ICLIProcessor cliProcessor, Class<?> type) {
		// Returns null both for an empty stack and for a top of another type.
		if (cliProcessor.isEmpty()) {
			return null;
		}
		Object top = cliProcessor.peek();
		return type.isInstance(top) ? top : null;
	}

	protected void push(ICLIProcessor cliProcessor, Object object) {
		cliProcessor.push(object);
	}
}
