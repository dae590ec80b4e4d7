/*
 * Constants for the port configuration key and its default port range.
 */
package de.obvara.uls.tcp;

interface CPropertyNames {

	static public final String DEFAULT_PORTDEFINITION = "1000-1999";

	static public final String NAME_PORTDEFINITION = "Port";

}
