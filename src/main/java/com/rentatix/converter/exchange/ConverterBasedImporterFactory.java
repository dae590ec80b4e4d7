/*
 * Wraps a document converter factory, read from configuration, so it can be offered as a stream
 * importer. Each importer created here gets that converter factory, and the category and supported
 * file extensions are derived from it, so configure must have set it before these are used.
 */
package com.rentatix.converter.exchange;

import com.rentatix.converter.common.IDocumentConverterFactory;
import com.rentatix.instrument.exchange.framework.CommonImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.category.StandardCategoryRegistry;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class ConverterBasedImporterFactory extends CommonImporterFactory
		implements IStreamImporterFactory {

	static private IMessageBundle Msg = PACKAGE.Messages;

	private IDocumentConverterFactory converterFactory;

	public ConverterBasedImporterFactory() {
		super();
	}

	/**
	 * All importers share the one converter factory held by this factory.
	 */
	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ConverterBasedImporter result = new ConverterBasedImporter(this);
		result.setConverterFactory(getConverterFactory());
		return result;
	}

	/**
	 * @category IFactory
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		// Creation failures become configuration errors, keeping the original exception as cause.
		try {
			setConverterFactory((IDocumentConverterFactory) ElementTools
					.createObject(element, "converter",
							IDocumentConverterFactory.class, null, Args.create()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(
					"Error instantiating converter factory: " + e.getMessage(),
					e);
		}
	}

	/**
	 * Falls back to OTHER when the converter factory offers no category.
	 */
	public ICategory getCategory() {
		if (getConverterFactory() instanceof ICategorySupport) {
			return ((ICategorySupport) getConverterFactory()).getCategory();
		} else {
			return StandardCategoryRegistry.OTHER;
		}
	}

	public IDocumentConverterFactory getConverterFactory() {
		return converterFactory;
	}

	/**
	 * Importers created here are IStreamImporter instances.
	 */
	public Class getResultType() {
		return IStreamImporter.class;
	}

	/**
	 * @category IStreamImporterFactory
	 */
	public IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet set = new FileExtensionSet();
		IDocumentType sourceType = getConverterFactory().getSourceType();
		// A null source type means any input, so a single entry with an empty name and the pattern
		// * is returned.
		if (sourceType == null) {
			// no real restriction - add a "any" extension
			FileExtension any = new FileExtension("");
			set.addExtension(any);
			any.addExtension("*");
		} else {
			// Otherwise one entry is built: its name is the first extension name registered for
			// the source type, or empty when there is none, and it lists every extension
			// registered for that type.
			String[] names = DocumentOutlet.get().getExtensionNames(sourceType);
			String[] ext = DocumentOutlet.get().getExtensions(sourceType);
			String name = "";
			if (names.length > 0) {
				name = names[0];
			}
			FileExtension e = new FileExtension(name);
			for (String string : ext) {
				e.addExtension(string);
			}
			set.addExtension(e);
		}
		return set;
	}

	public void setConverterFactory(IDocumentConverterFactory converterFactory) {
		this.converterFactory = converterFactory;
	}

}
