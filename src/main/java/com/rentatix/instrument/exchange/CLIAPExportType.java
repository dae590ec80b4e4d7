package com.rentatix.instrument.exchange;

import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

/**
 * Set the document type the export should be done with.
 * <p>
 * With this option the export type can be set explicitely. If no option is
 * found, the export type will be evaluated dynamically based on the file type.
 * <p>
 * <code>-et <export_type>, --exporttype <export_type></code>
 * 
 */
@SuppressWarnings("nls")
public class CLIAPExportType extends CommonCLIOptionProcessor {

	public CLIAPExportType() {
		super();
	}

	/**
	 * Stores the value under the key CLIOPExport reads, so a value given here takes precedence
	 * over detection by file extension.
	 */
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("et", "exporttype", "Export type");
	}

	public void processOption(ICLIProcessor optionProcessor, ICLIOption option) {
		optionProcessor.setData(CLIOPExport.ATTR_PROCESSOR_NAME, option.getValue());
	}
}
