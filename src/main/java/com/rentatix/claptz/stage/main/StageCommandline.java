package com.rentatix.claptz.stage.main;

import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandlineParser;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CLIOptionDescriptorRegistry;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stage's command line: <code>[document...] [option...]</code>.
 * <p>
 * The leading arguments that are no options are the documents to open; one that cannot be read gets
 * a tab saying why. The options are processed
 * by a {@link CLIProcessor} with the descriptors of the {@link CLIOptionDescriptorRegistry}, after
 * the option processors declared as beans of role {@value #ROLE_CLI_OPTION} were registered there.
 */
public class StageCommandline {

	private static final ILogger Log = PACKAGE.Log;

	public static final String ROLE_CLI_OPTION = "cli.option"; //$NON-NLS-1$

	private final List<String> documents = new ArrayList<>();

	private final List<String> options = new ArrayList<>();

	public StageCommandline(String[] args) {
		int i = 0;
		// Documents are the arguments before the first one starting with "-". Later non-options
		// are options. For "a.pdf b.pdf -x c" the documents are a.pdf and b.pdf, and the options
		// are -x and c.
		while (i < args.length && !args[i].startsWith("-")) { //$NON-NLS-1$
			documents.add(args[i++]);
		}
		options.addAll(Arrays.asList(args).subList(i, args.length));
	}

	/**
	 * The files named at the start of the command line.
	 */
	public List<String> getDocuments() {
		return documents;
	}

	public List<String> getOptions() {
		return options;
	}

	/**
	 * Process the options.
	 *
	 * @return the processor's result code, 0 when there are no options
	 */
	public int process() {
		CLIOptionDescriptorRegistry registry = CLIOptionDescriptorRegistry.get();
		for (CommonCLIOptionProcessor processor : BeanContainer.get().lookupBeans(ROLE_CLI_OPTION,
				CommonCLIOptionProcessor.class)) {
			// A bean's descriptor replaces any already registered for the same option.
			CLIOptionDescriptor old = registry.lookupOptionDescriptor(processor.getOptionDescriptor().getOpt());
			if (old != null) {
				registry.unregisterOptionDescriptor(old);
			}
			// Registration happens before the empty check, so bean processors are registered even
			// without options.
			registry.registerOptionProcessor(processor);
		}
		if (options.isEmpty()) {
			return 0;
		}
		List<CLIOptionDescriptor> descriptors = registry.getOptionDescriptors();
		CLIProcessor processor = new CLIProcessor();
		try {
			ICLICommandline commandline = new CLICommandlineParser(descriptors)
					.parse(options.toArray(new String[options.size()]));
			processor.processCommandLine(commandline, descriptors);
			Log.log(Level.INFO, "command line {} processed, result {}", options, processor.getResultCode()); //$NON-NLS-1$
			return processor.getResultCode();
		} catch (CLIException | RuntimeException e) {
			Log.log(Level.SEVERE, "command line " + options + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			// A failure never returns 0: the processor's own code is kept if set, otherwise -2.
			return processor.getResultCode() == 0 ? -2 : processor.getResultCode();
		}
	}

}
