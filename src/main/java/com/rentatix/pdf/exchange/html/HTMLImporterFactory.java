/*
 * Builds HTMLImporter instances from an argument set and declares that html and htm files are
 * supported. basicCreateInstance reads the locators, page index, font name and embedding flag,
 * each with a default. It derives the main borders from the flat border arguments and the overflow
 * borders from a nested "overflow" argument set, which falls back to the main borders. When the
 * class loads, it also registers the form tag factory with the active HTML tag factory.
 */
package com.rentatix.pdf.exchange.html;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.pdf.layout.html.form.PDLFormTagFactory;
import de.obvara.pdf.layout.html.tag.PDLHtmlTagFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class HTMLImporterFactory extends CommonImporterFactory implements IStreamImporterFactory {

	public static final String ID = "com.rentatix.pdf.exchange.html.HTMLImporterFactory";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	static {
		// Runs once when the class is loaded, so form tags are known to the HTML tag factory
		// before any importer is created.
		PDLFormTagFactory formTagFactory = new PDLFormTagFactory();
		PDLHtmlTagFactory.getActive().registerTagFactory(formTagFactory);
	}

	protected static BorderDefinition createBorderDefinition(BorderDefinition def) {
		BorderDefinition border = new BorderDefinition();
		// A null template gives the importer's default of 20 on every side; otherwise each side is
		// copied into a new object.
		if (def == null) {
			border.setBottom(HTMLImporter.DEFAULT_BORDER_BOTTOM);
			border.setTop(HTMLImporter.DEFAULT_BORDER_TOP);
			border.setLeft(HTMLImporter.DEFAULT_BORDER_LEFT);
			border.setRight(HTMLImporter.DEFAULT_BORDER_RIGHT);
		} else {
			border.setBottom(def.getBottom());
			border.setTop(def.getTop());
			border.setLeft(def.getLeft());
			border.setRight(def.getRight());
		}
		return border;
	}

	protected static BorderDefinition getArgBorderDefinition(IArgs args, BorderDefinition def) {
		BorderDefinition border = createBorderDefinition(def);
		// Each side takes its value from the arguments when present, and otherwise keeps the value
		// from the template.
		border.setTop(ArgTools.getFloat(args, HTMLImporter.ARG_BORDER_TOP, border.getTop()));
		border.setBottom(ArgTools.getFloat(args, HTMLImporter.ARG_BORDER_BOTTOM, border.getBottom()));
		border.setLeft(ArgTools.getFloat(args, HTMLImporter.ARG_BORDER_LEFT, border.getLeft()));
		border.setRight(ArgTools.getFloat(args, HTMLImporter.ARG_BORDER_RIGHT, border.getRight()));
		return border;
	}

	protected static OverflowDefinition getArgOverflowDefinition(IArgs args, BorderDefinition border) {
		OverflowDefinition overflow = new OverflowDefinition();
		// The overflow borders come from the nested "overflow" arguments and fall back to the main
		// border. For example, borderTop=30 together with overflow {borderTop=50} gives a main top
		// of 30 and an overflow top of 50; with no overflow arguments, the overflow border is a
		// separate copy of the main one.
		overflow.setBorderDefinition(getArgBorderDefinition(ArgTools.getArgs(args, HTMLImporter.ARG_OVERFLOW, Args
				.create()), border));
		return overflow;
	}

	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		HTMLImporter html = new HTMLImporter(this);
		// A missing locator argument leaves the importer with a null locator, so a null import
		// locator fails later in basicRun.
		html.setImportLocator(ArgTools.getLocator(args, "importLocator", null, ApplicationLocatorFactory.get()));
		html.setBaseLocator(ArgTools.getLocator(args, HTMLImporter.ARG_BASELOCATOR, null, ApplicationLocatorFactory.get()));
		BorderDefinition border = getArgBorderDefinition(args, null);
		html.setBorderDefinition(border);
		html.setOverflowDefinition(getArgOverflowDefinition(args, border));
		html.setPageIndex(ArgTools.getInt(args, HTMLImporter.ARG_PAGE_INDEX, HTMLImporter.DEFAULT_PAGE_INDEX));
		html.setFontName(ArgTools.getString(args, HTMLImporter.ARG_FONTNAME, HTMLImporter.DEFAULT_FONTNAME));
		html.setEmbedFonts(ArgTools.getBool(args, HTMLImporter.ARG_EMBEDFONTS, HTMLImporter.DEFAULT_EMBEDFONTS));
		return html;
	}

	/**
	 * @see IFactory#getResultType()
	 */
	public Class<?> getResultType() {
		return IStreamImporter.class;
	}

	/**
	 * @see com.rentatix.instrument.exchange.framework.IImporterFactory#getSupportedFileExtensions()
	 */
	public IFileExtensionSet getSupportedFileExtensions() {
		// A new set is built on each call, holding one described entry with the two extensions
		// html and htm.
		FileExtensionSet fileExtensionSet = new FileExtensionSet();
		FileExtension htmlExt = new FileExtension(Msg.getString("HTMLImporterFactory.fileDescription"));
		htmlExt.addExtension("html");
		htmlExt.addExtension("htm");
		fileExtensionSet.addExtension(htmlExt);
		return fileExtensionSet;
	}
}
