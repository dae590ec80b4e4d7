/*
 * Handles the export command-line option. It takes the document on top of the CLI processor's
 * stack and picks an exporter, either by the name stored earlier under ATTR_PROCESSOR_NAME or by
 * the target file's extension. It then runs that exporter as a functor with the document and
 * export locator as arguments. Each option start stores a fresh argument set in the processor's
 * data.
 */
package com.rentatix.instrument.exchange;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.instrument.exchange.framework.IExporterFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

/**
 * Exports the document to a file. Optionally the export document type can be
 * set explicitely.
 * <p>
 * <code>-ex filename, --export filename</code>
 * 
 */
@SuppressWarnings("nls")
public class CLIOPExport extends CommonCLIOptionMainProcessor {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ATTR_PROCESSOR_NAME = "processorName";

	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("ex", "export", "Export");
	}

	@Override
	public void initOption(ICLIProcessor cliProcessor, ICLIOption option)
	        throws CLIException {
		super.initOption(cliProcessor, option);
		// New Args are stored at each start, so values put while processing one option do not
		// carry over into the next.
		cliProcessor.setData(ATTR_PROCESSORARGS, Args.create());
	}

	public void processOption(final ICLIProcessor optionProcessor, ICLIOption option)
	        throws CLIException {

		// Automation start and the professional licence check run before anything is read or
		// exported.
		ClaptzLicenseTools.cliStartAutomation(optionProcessor);
		ClaptzLicenseTools.cliCheckProfessional(getLongOpt());

		Args args = (Args) optionProcessor.getData(ATTR_PROCESSORARGS);
		IDocument<?> document = (IDocument<?>) peek(optionProcessor, IDocument.class);
		String processorName = (String) optionProcessor.getData(ATTR_PROCESSOR_NAME);
		FileLocator locator = null;
		String fileName = option.getValue();
		if (fileName != null) {
			locator = new FileLocator(fileName);
			// An explicitly set exporter name takes precedence, and the extension lookup runs only
			// when none was set; for example, "out.csv" matches a stream exporter factory whose
			// extension is "csv", compared case-insensitively.
			if (processorName == null) {
				IExporterFactory factory = ExchangeTools.getExporterFactoryForSource(locator);
				if (factory != null) {
					processorName = factory.getId();
				}
			}
		}
		args.put("exportLocator", locator);
		args.put("document", document);
		// When no exporter is found, the error is reported and the option ends normally instead of
		// failing.
		if (processorName == null) {
			Reporter.get().reportMessage(
			        Msg.getString("CLIOptionProcessorExport.TitleError"),
			        Msg.getString("CLIOptionProcessorExport.ErrorNoExporter"),
			        0);
			// no processor for this type -> ignore the document
			return;
		}
		try {
			FunctorTools.perform(processorName, args);
		} catch (Exception e) {
			// Any failure of the exporter is rethrown wrapped in a CLIException.
			throw new CLIException(e);
		}
	}

}
