/*
 * Builds a CSVImporter for each instance the framework requests and hands it the import locator
 * taken from the creation arguments. It registers under a fixed ID and offers a single file type
 * covering the "csv" and "txt" extensions, with a description from the package bundle.
 * getResultType tells the framework that the product is a stream importer.
 */
package com.rentatix.pdf.exchange.csv;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates {@link CSVImporter}s.
 */
public class CSVImporterFactory extends CommonImporterFactory implements IStreamImporterFactory {

	public static final String ID = "com.rentatix.pdf.exchange.csv.CSVImporterFactory"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CSVImporterFactory() {
		super();
		// The ID constant is set here rather than the runtime class name, so a subclass would
		// register under this same ID.
		setId(ID);
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		CSVImporter importer = new CSVImporter(this);
		// The ARG_IMPORTLOCATOR argument is read together with the application locator factory so
		// that the argument can be turned into a locator.
		importer.setImportLocator(ArgTools.getLocator(args, IStreamImporter.ARG_IMPORTLOCATOR, null,
				ApplicationLocatorFactory.get()));
		return importer;
	}

	public IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet set = new FileExtensionSet();
		// A new set is built on each call, and both extensions share this one localized
		// description.
		FileExtension extension = new FileExtension(Msg.getString("CSVImporterFactory.fileDescription")); //$NON-NLS-1$
		extension.addExtension("csv"); //$NON-NLS-1$
		extension.addExtension("txt"); //$NON-NLS-1$
		set.addExtension(extension);
		return set;
	}

	/**
	 * A stream importer: found by file extension for the import option and the import wizard.
	 */
	@Override
	public Class getResultType() {
		return IStreamImporter.class;
	}
}
