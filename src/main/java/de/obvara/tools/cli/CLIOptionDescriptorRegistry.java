/*
 * Keeps one process-wide list of option descriptors in registration order. CLICommandlineParser
 * consults it when it was built without its own list.
 */
package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * The command line options known to the application, registered through their processors.
 */
public class CLIOptionDescriptorRegistry {

	private static final CLIOptionDescriptorRegistry ACTIVE = new CLIOptionDescriptorRegistry();

	public static CLIOptionDescriptorRegistry get() {
		return ACTIVE;
	}

	private final List<CLIOptionDescriptor> descriptors = new ArrayList<CLIOptionDescriptor>();

	public synchronized List<CLIOptionDescriptor> getOptionDescriptors() {
		// A copy, so callers can iterate while other threads register.
		return new ArrayList<CLIOptionDescriptor>(descriptors);
	}

	/**
	 * The first match wins, so a later descriptor reusing a name is shadowed. Returns null when
	 * nothing matches or the name is null.
	 */
	public synchronized CLIOptionDescriptor lookupOptionDescriptor(String name) {
		for (CLIOptionDescriptor descriptor : descriptors) {
			if (descriptor.matches(name)) {
				return descriptor;
			}
		}
		return null;
	}

	public synchronized void registerOptionDescriptor(CLIOptionDescriptor descriptor) {
		descriptors.add(descriptor);
	}

	/**
	 * Registers the option of processor.
	 */
	public void registerOptionProcessor(CommonCLIOptionProcessor processor) {
		registerOptionDescriptor(processor.getDescriptor());
	}

	public synchronized void unregisterOptionDescriptor(CLIOptionDescriptor descriptor) {
		descriptors.remove(descriptor);
	}
}
