package com.rentatix.instrument.exchange.framework;

/**
 * Adds file metadata that describes the exporter's stream output.
 */
public interface IStreamExporterFactory extends IExporterFactory {

	/**
	 * Is this factory capable of exporting to a single IO stream, holding all the
	 * converted data.
	 * 
	 * @return
	 */
	public boolean isExportToSingleFile();

	/**
	 * @return The file extension used when this export works on files
	 */
	public String getFileExtension();

	/**
	 * @return The description of the file extension, e.g. PDF-File
	 */
	public String getFileDescription();

	
}
