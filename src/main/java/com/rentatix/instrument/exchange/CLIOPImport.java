/*
 * Handles the import option and bare file arguments. It picks an importer by the name stored under
 * ATTR_PROCESSOR_NAME or by the source file's extension, creates it through the factory registry
 * with the source locator and current document as arguments, and starts it. When the importer
 * signals OK, its resulting document is pushed onto the CLI processor's stack, so later options
 * such as export can work on it.
 */
package com.rentatix.instrument.exchange;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.instrument.exchange.framework.IImporter;
import com.rentatix.instrument.exchange.framework.IImporterFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIArgProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

/**
 * Imports a source file. A single argument can also be taken as the source
 * file to be imported.
 * <p>
 * The import type can be set explicitely with {@link CLIAPImportType}.
 * <code>-im <source_file>, --import <source_file></code>
 * 
 */

@SuppressWarnings("nls")
public class CLIOPImport extends CommonCLIOptionMainProcessor implements ICLIArgProcessor {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ATTR_PROCESSOR_NAME = "processorName";

	/**
	 * A bare argument counts as an import source only when some stream importer factory lists its
	 * extension; for example, "data.txt" needs a factory that supports "txt", in any letter case.
	 */
	public boolean canProcessArgument(String argument) {
		ILocator locator = new FileLocator(argument);
		return ExchangeTools.getImporterFactoryForSource(locator) != null;
	}

	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("im", "import", "Import");
	}

	@Override
	public void initOption(ICLIProcessor cliProcessor, ICLIOption option)
	        throws CLIException {
		super.initOption(cliProcessor, option);
		cliProcessor.setData(ATTR_PROCESSORARGS, Args.create());
	}

	public void processOption(final ICLIProcessor cliProcessor, ICLIOption option)
	        throws CLIException {

		ClaptzLicenseTools.cliStartAutomation(cliProcessor);
		ClaptzLicenseTools.cliCheckProfessional(getLongOpt());

		IDocument<?> document = null;
		// With an empty stack the import runs with no current document; when the top entry is
		// something other than a document, the option is skipped silently.
		if (!cliProcessor.isEmpty()) {
			Object o = cliProcessor.peek();
			if (o instanceof IDocument) {
				document = (IDocument<?>) o;
			} else {
				return;
			}
		}
		Args args = (Args) cliProcessor.getData(ATTR_PROCESSORARGS);
		String processorName = (String) cliProcessor.getData(ATTR_PROCESSOR_NAME);
		FileLocator locator = null;
		String fileName = option.getValue();
		if (fileName != null) {
			locator = new FileLocator(fileName);
			// An explicit importer name wins, and the source extension chooses one only when none
			// was set.
			if (processorName == null) {
				IImporterFactory factory = ExchangeTools.getImporterFactoryForSource(locator);
				if (factory != null) {
					processorName = factory.getId();
				}
			}
		}
		args.put("importLocator", locator);
		args.put("document", document);
		// When no importer is found, this is reported and the option ends without an error.
		if (processorName == null) {
			Reporter.get().reportMessage(
			        Msg.getString("CLIOptionProcessorImport.TitleError"),
			        Msg.getString("CLIOptionProcessorImport.ErrorNoImporter"),
			        0);
			// no processor for this type -> ignore the document
			return;
		}
		final IImporter importer;
		try {
			importer = (IImporter) FactoryTools.createInstance(processorName, args);
		} catch (ObjectCreationException e) {
			throw new CLIException(e);
		}
		// If the factory returns null, nothing is started and no error is raised.
		if (importer != null) {
			// The listener is registered before start, so an OK event raised while start runs
			// still reaches it.
			importer.addNotificationListener(OkEvent.ID, new INotificationListener() {
				public void handleEvent(Event event) {
					IDocument<?> document = importer.getDocument();
					// An OK event without a document pushes nothing onto the stack.
					if (document == null) {
						return;
					}
					push(cliProcessor, document);
					document.release(document);
				}
			});
			importer.start();
		}
	}

}
