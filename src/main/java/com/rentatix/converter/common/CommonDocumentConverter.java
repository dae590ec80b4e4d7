/*
 * Converts the processor's document with the subclass hook basicConvertDocument, then resolves a
 * destination and saves the result there through a saver functor before storing it as the
 * processor result. The destination is the given locator, a child of it if that is a directory, or
 * a temporary file. An existing file gets a numbered free name unless overwrite is set.
 */
package com.rentatix.converter.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.RenamedLocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;

public abstract class CommonDocumentConverter extends CommonDocumentProcessor
		implements IDocumentConverter {

	/**
	 * Destination set by the creator; null lets createDestinationDefaultLocator choose one.
	 */
	private ILocator locator;

	private boolean overwrite;

	private IMessageBundle Msg = PACKAGE.Messages;

	protected CommonDocumentConverter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	protected abstract IDocument basicConvertDocument(IDocument document)
			throws DocumentConversionException;

	@Override
	protected void basicRun() throws Exception {
		// Conversion runs before the destination is resolved, so a read-only destination is
		// reported only after the work is done, and no result is set then.
		IDocument result = basicConvertDocument(getDocument());
		ILocator destLocator = createDestinationLocator();
		if (destLocator != null) {
			// must be saved
			IArgs args = Args.create();
			args.put("document", result);
			args.put("locator", destLocator);
			FunctorTools
					.perform(
							"com.rentatix.application.document.processor.DocumentSaverFactory",
							args);
		}
		setResult(result);
		ok();
	}

	/**
	 * Appends the target type's default extension to the source's local name, e.g. report and pdf
	 * give report.pdf; if no temp file can be made, an in-memory locator with that name is used.
	 */
	protected ILocator createDestinationDefaultLocator() {
		String localName = getDocument().getLocator().getLocalName();
		String newName = localName + "."
				+ getFactory().getTargetType().getDefaultExtension();
		try {
			File tmp = FileTools.createTempFile(newName);
			tmp.deleteOnExit();
			return new RenamedLocator(new FileLocator(tmp), newName);
		} catch (IOException e) {
			return new ByteArrayLocator(null, newName);
		}
	}

	protected ILocator createDestinationLocator()
			throws DocumentConversionException {
		ILocator destinationLocator = getLocator();
		if (destinationLocator == null) {
			// create a new instance
			destinationLocator = createDestinationDefaultLocator();
		}
		// Only an override of the locator methods can yield null here; basicRun then skips saving.
		if (destinationLocator == null) {
			// no target requested, the document stays in memory
			return null;
		}
		if (destinationLocator.isDirectory()) {
			String localName = getDocument().getLocator().getLocalName();
			String extension = getFactory().getTargetType()
					.getDefaultExtension();
			destinationLocator = destinationLocator.getChild(localName + "."
					+ extension);
		}
		// With local name L and type T the loop tries L.1.T, L.2.T and so on until one does not
		// exist; without a parent no other name can be built and the existing destination is kept.
		if (destinationLocator.exists() && !isOverwrite()) {
			// find the next free locator name
			int idx = 1;
			ILocator parent = destinationLocator.getParent();
			if (parent != null) {
				String localName = destinationLocator.getLocalName();
				String ext = destinationLocator.getType();
				while (destinationLocator.exists()) {
					destinationLocator = parent.getChild(localName + "."
							+ (idx++) + "." + ext);
				}
			}
		}
		if (destinationLocator.isReadOnly()) {
			String msg = Msg
					.getString("CommonDocumentConverter.ExFileReadOnly",
							new Object[] { destinationLocator.getFullName() });
			throw new DocumentConversionException(msg);
		}
		return destinationLocator;
	}

	@Override
	public CommonDocumentConverterFactory getFactory() {
		// The factory given to the constructor must be a CommonDocumentConverterFactory or this
		// cast fails.
		return (CommonDocumentConverterFactory) super.getFactory();
	}

	public ILocator getLocator() {
		return locator;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

}
