package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses command line arguments: "-name" and "--name" start an option; its value is the next
 * argument unless the option is known to take none or the next argument is an option itself.
 * "--name=value" gives the value inline. Other arguments are bare arguments.
 */
public class CLICommandlineParser {

	/**
	 * A parsed command line.
	 */
	protected static class Commandline implements ICLICommandline {

		private final List<ICLIOption> options;

		private boolean processed;

		protected Commandline(List<ICLIOption> options) {
			super();
			this.options = options;
		}

		@Override
		public List<ICLIOption> getOptions() {
			// A read-only view over the parsed list. Processors cannot add or drop options.
			return Collections.unmodifiableList(options);
		}

		@Override
		public synchronized boolean isProcessed() {
			return processed;
		}

		@Override
		public synchronized void setProcessed(boolean processed) {
			this.processed = processed;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (ICLIOption option : options) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(option);
			}
			return sb.toString();
		}
	}

	/**
	 * An option or bare argument.
	 */
	protected static class Option implements ICLIOption {

		private final String name;

		private final String value;

		protected Option(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			if (name == null) {
				return value;
			}
			// Always prints one dash, even for an option given as "--name".
			return "-" + name + (value == null ? "" : " " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private final List<CLIOptionDescriptor> descriptors;

	public CLICommandlineParser() {
		this(null);
	}

	/**
	 * @param descriptors
	 *            the known options (the registered ones when null)
	 */
	public CLICommandlineParser(List<CLIOptionDescriptor> descriptors) {
		super();
		this.descriptors = descriptors;
	}

	protected CLIOptionDescriptor lookup(String name) {
		if (descriptors == null) {
			return CLIOptionDescriptorRegistry.get().lookupOptionDescriptor(name);
		}
		for (CLIOptionDescriptor descriptor : descriptors) {
			if (descriptor.matches(name)) {
				return descriptor;
			}
		}
		return null;
	}

	protected boolean isOption(String argument) {
		// A dash followed by a digit is not an option, so "-5" stays a bare argument or an option
		// value. A lone "-" is a bare argument too.
		return argument.length() > 1 && argument.charAt(0) == '-' && !Character.isDigit(argument.charAt(1));
	}

	public ICLICommandline parse(String[] args) {
		List<ICLIOption> options = new ArrayList<ICLIOption>();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String argument = args[i];
				// Null entries in args are skipped without leaving a trace.
				if (argument == null) {
					continue;
				}
				if (!isOption(argument)) {
					options.add(new Option(null, argument));
					continue;
				}
				// "-name" and "--name" give the same name, so both forms reach the same
				// descriptor.
				String name = argument.startsWith("--") ? argument.substring(2) : argument.substring(1); //$NON-NLS-1$
				String value = null;
				int equals = name.indexOf('=');
				// The test is equals > 0 rather than >= 0, so "--=x" keeps "=x" as its name
				// instead of getting an empty name.
				if (equals > 0) {
					value = name.substring(equals + 1);
					name = name.substring(0, equals);
				} else {
					CLIOptionDescriptor descriptor = lookup(name);
					// Unknown options are assumed to take a value, so "-x file" consumes "file"
					// when nothing describes "-x".
					boolean takesValue = descriptor == null || descriptor.hasArg();
					if (takesValue && i + 1 < args.length && args[i + 1] != null && !isOption(args[i + 1])) {
						// The pre-increment makes the loop skip the argument just taken as the
						// value.
						value = args[++i];
					}
				}
				options.add(new Option(name, value));
			}
		}
		return new Commandline(options);
	}
}
