/*
 * Two option processors share state through the CLI processor's data: ExportType stores its value
 * under "processorName" and Export reads it. The command line gives -ex a.pdf, then -et pdf, then
 * --export b.txt, where the long name matches the same descriptor as -ex. The expected
 * ["a.pdf:pdf", "b.txt:null"] shows that -et is applied to the main option before it and that its
 * data does not carry over to the next main option.
 */
package de.obvara.tools.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CLIProcessorTest {

	static class Export extends CommonCLIOptionMainProcessor {
		/**
		 * Each processed main option adds one entry of the form value:processorName.
		 */
		final List<String> done = new ArrayList<String>();

		@Override
		public CLIOptionDescriptor getOptionDescriptor() {
			return new CLIOptionDescriptor("ex", "export", "Export");
		}

		@Override
		public void processOption(ICLIProcessor cliProcessor, ICLIOption option) {
			// getData returns null when no auxiliary option set the key, giving "b.txt:null".
			done.add(option.getValue() + ":" + cliProcessor.getData("processorName"));
		}
	}

	static class ExportType extends CommonCLIOptionProcessor {
		@Override
		public CLIOptionDescriptor getOptionDescriptor() {
			return new CLIOptionDescriptor("et", "exporttype", "Export type");
		}

		@Override
		public void processOption(ICLIProcessor cliProcessor, ICLIOption option) {
			// Stores the export type where the main option's processOption reads it.
			cliProcessor.setData("processorName", option.getValue());
		}
	}

	@Test
	void auxiliaryOptionsApplyToTheirMainOption() throws CLIException {
		Export export = new Export();
		List<CLIOptionDescriptor> descriptors = Arrays.asList(export.getDescriptor(), new ExportType().getDescriptor());
		ICLICommandline commandline = new CLICommandlineParser(descriptors)
				.parse(new String[] { "-ex", "a.pdf", "-et", "pdf", "--export", "b.txt" });
		new CLIProcessor().processCommandLine(commandline, descriptors);
		// One entry per main option, in command-line order.
		assertEquals(Arrays.asList("a.pdf:pdf", "b.txt:null"), export.done);
	}
}
