package com.rentatix.instrument.exchange;

import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

/**
 * Set the document type the import should be done with.
 * <p>
 * With this option the import type can be set explicitely. If no option is
 * found, the import type will be evaluated dynamically based on the file type.
 * <p>
 * <code>-it <import_type>, --importtype <import_type></code>
 * 
 */
@SuppressWarnings("nls")
public class CLIAPImportType extends CommonCLIOptionProcessor {

	public CLIAPImportType() {
		super();
	}

	/**
	 * Stores the value under the key CLIOPImport reads, so a value given here takes precedence
	 * over detection by file extension.
	 */
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("it", "importtype", "Import type");
	}

	public void processOption(ICLIProcessor optionProcessor, ICLIOption option) {
		optionProcessor.setData(CLIOPImport.ATTR_PROCESSOR_NAME, option.getValue());
	}
}
