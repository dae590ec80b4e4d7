package com.rentatix.converter.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * Converter that picks a registered converter matching the document's type and the requested
 * target type, and delegates to it.
 */
public class DefaultDocumentConverter extends CommonDocumentProcessor
		implements IDocumentConverter {

	static public final String ARG_TARGETTYPE = "targetType";

	/**
	 * Accepts the argument either as a document type or as an id string resolved through the
	 * document outlet. Absent gives null.
	 */
	static public IDocumentType getTargetType(IArgs args) {
		Object object = args.get(ARG_TARGETTYPE);
		if (object == null) {
			return null;
		}
		if (object instanceof IDocumentType) {
			return (IDocumentType) object;
		}
		String typeId = String.valueOf(object);
		return DocumentOutlet.get().lookupDocumentType(typeId);
	}

	private IDocumentType targetType;

	protected DefaultDocumentConverter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument result = convert(getDocument(), getTargetType());
		setResult(result);
		ok();
	}

	/**
	 * A null target type matches any target, so the first converter for the source type is chosen.
	 * The error text below also accepts a null target type.
	 */
	protected IDocument convert(IDocument document, IDocumentType targetType)
			throws DocumentConversionException, FunctorException {
		IDocumentType sourceType = document.getType();
		IDocumentConverterFactory[] converters = DocumentConverterTools
				.getConverters(sourceType, targetType);
		if (converters.length == 0) {
			throw new DocumentConversionException(
					"No converter found for source type '" + sourceType.getId()
							+ "' and target type '"
							+ (targetType == null ? null : targetType.getId()) + "'");
		}
		IDocumentConverterFactory selectedFactory;
		/*
		 * FIXME cabaret converter selection mechanisms. currently always the
		 * first converter found will be used. maybe we should offer some
		 * fancy selection for the case of more than one converter.
		 */
		if (converters.length > 1) {
			// ambiguous
			selectedFactory = converters[0];
		} else {
			selectedFactory = converters[0];
		}
		// A copy keeps the "document" entry out of this processor's own arguments.
		IArgs args = getArgs().copy();
		args.put("document", document);
		try {
			IDocument result = (IDocument) FunctorTools.perform(
					selectedFactory, args);
			return result;
		} catch (FunctorException e) {
			// A conversion failure wrapped in a functor exception is rethrown unwrapped, so
			// callers see the domain exception.
			final DocumentConversionException inner = (DocumentConversionException) ExceptionTools
					.getFromChain(e, DocumentConversionException.class);
			if (inner != null) {
				throw inner;
			}
			throw e;
		}
	}

	public IDocumentType getTargetType() {
		return targetType;
	}

	public void setTargetType(IDocumentType targetType) {
		this.targetType = targetType;
	}

}
