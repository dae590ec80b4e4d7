/*
 * Creates a new PlainImporter on each request, taking its import locator from the "importLocator"
 * argument as resolved with the application locator factory. It reports IStreamImporter as its
 * result type and returns a fresh extension set on each call for the supported extensions.
 */
package com.rentatix.exchange.plain;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class PlainImporterFactory extends CommonImporterFactory implements
        IStreamImporterFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected Object basicCreateInstance(IArgs args)
	        throws ObjectCreationException {
		PlainImporter plainImporter = new PlainImporter(this);
		// The locator is read from the "importLocator" argument, with null as the fallback value
		// and the application locator factory used to resolve it.
		plainImporter.setImportLocator(ArgTools.getLocator(args,
		        "importLocator",
		        null,
		        ApplicationLocatorFactory.get()));
		return plainImporter;
	}

	public String getLabel() {
		return "Plain data importer";
	}

	@Override
	public Class getResultType() {
		return IStreamImporter.class;
	}

	public IFileExtensionSet getSupportedFileExtensions() {
		return new FileExtensionSet();
	}
}
