package com.rentatix.instrument.exchange.framework;

import com.rentatix.tools.deprecated.IFileExtensionSet;

public interface IStreamImporterFactory extends IImporterFactory {

	/**
	 * Type key that marks stream importers.
	 */
	public static final String TYPE = "Stream";

	/** 
	 * The set of supported file extensions.
	 * @return The set of supported file extensions and their descriptions for this importer
	 */
	public IFileExtensionSet getSupportedFileExtensions();

	
}
