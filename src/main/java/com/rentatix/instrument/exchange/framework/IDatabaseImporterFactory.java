/*
 * Importer factory contract for database sources, marked with the Database type constant and
 * exposing a name.
 */
package com.rentatix.instrument.exchange.framework;

public interface IDatabaseImporterFactory extends IImporterFactory {

	public static final String TYPE = "Database";
	
	public String getName();

	
	
}
