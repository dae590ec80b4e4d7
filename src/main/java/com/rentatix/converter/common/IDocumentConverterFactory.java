package com.rentatix.converter.common;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * A factory for converters between one source and one target document type.
 */
public interface IDocumentConverterFactory extends IFactory {

	public IDocumentType getSourceType();

	/**
	 * The target {@link IDocumentType} for no matter what "target format" this
	 * converter uses.
	 * 
	 * @return The target {@link IDocumentType}.
	 */
	public IDocumentType getTargetType();

}
