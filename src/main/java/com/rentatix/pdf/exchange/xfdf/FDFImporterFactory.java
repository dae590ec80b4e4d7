/*
 * Builds a FormDataImporter that reads FDF and hands it the import locator taken from the creation
 * arguments. It offers a single file type, whose extension comes from getFileExtension and whose
 * description key comes from the simple class name. A subclass overrides getFileExtension and
 * isXml to read XFDF instead.
 */
package com.rentatix.pdf.exchange.xfdf;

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
 * Creates {@link FormDataImporter}s reading FDF.
 */
public class FDFImporterFactory extends CommonImporterFactory implements IStreamImporterFactory {

	public static final String ID = "com.rentatix.pdf.exchange.xfdf.FDFImporterFactory"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public FDFImporterFactory() {
		super();
		// Because the ID uses getClass(), XFDFImporterFactory registers under its own class name,
		// which equals its ID constant.
		setId(getClass().getName());
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// The format flag is read once here and stays fixed for the importer's life.
		FormDataImporter importer = new FormDataImporter(this, isXml());
		importer.setImportLocator(ArgTools.getLocator(args, IStreamImporter.ARG_IMPORTLOCATOR, null,
				ApplicationLocatorFactory.get()));
		return importer;
	}

	protected String getFileExtension() {
		return "fdf"; //$NON-NLS-1$
	}

	public IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet set = new FileExtensionSet();
		// The key is "FDFImporterFactory.fileDescription" here and
		// "XFDFImporterFactory.fileDescription" in the subclass.
		FileExtension extension = new FileExtension(Msg.getString(getClass().getSimpleName() + ".fileDescription")); //$NON-NLS-1$
		extension.addExtension(getFileExtension());
		set.addExtension(extension);
		return set;
	}

	protected boolean isXml() {
		return false;
	}

	/**
	 * A stream importer: found by file extension for the import option and the import wizard.
	 */
	@Override
	public Class getResultType() {
		return IStreamImporter.class;
	}
}
