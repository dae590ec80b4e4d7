/*
 * Base wizard for importers that read from a stream or file. After the common start it adds a
 * file-choosing locator page only when no "importLocator" argument is set yet, and that page
 * writes its choice back under the same argument name. The page's file filters are derived from
 * the extensions supported by the target stream importer factory.
 */
package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.application.wizard.LocatorLoadPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtensionTools;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic extension for a wizard that uses a stream/file to import.
 * 
 * 
 */
abstract public class StreamImporterWizard extends CommonImporterWizard {

	/** Message bundle */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	protected StreamImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void addImportLocatorPage() {
		LocatorLoadPage page = new LocatorLoadPage("importLocator"); //$NON-NLS-1$
		page.setTitle(Msg.getString("ImportFilePage.title")); //$NON-NLS-1$
		page.setArgumentNameLocator("importLocator"); //$NON-NLS-1$
		page.setCommitImmediately(true);
		// The two lists are filled from the supported extensions and then handed to the page as
		// its filter patterns and their labels.
		List<String> tmpExts = new ArrayList<String>();
		List<String> tmpNames = new ArrayList<String>();
		FileExtensionTools.fillFileFilter(getTargetFactory()
				.getSupportedFileExtensions(), tmpExts, tmpNames);
		page.setFilterExtensions(tmpExts.toArray(new String[tmpExts.size()]));
		page.setFilterNames(tmpNames.toArray(new String[tmpNames.size()]));
		addPage(page);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizard#basicStart()
	 */
	@Override
	protected void basicStart() {
		super.basicStart();
		// A locator already present in the args skips the file page entirely.
		if (getArgs().get("importLocator") == null) { //$NON-NLS-1$
			addImportLocatorPage();
		}
	}

	protected IStreamImporterFactory getTargetFactory() {
		// Casts the wizard factory's target factory, so a target of another type raises
		// ClassCastException.
		return (IStreamImporterFactory) getFactory().getTargetFactory();
	}
}
