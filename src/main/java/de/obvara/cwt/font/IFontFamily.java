package de.obvara.cwt.font;

/**
 * A family of fonts available to the application.
 */
public interface IFontFamily {

	/**
	 * The family name as the Java graphics environment reports it.
	 */
	public String getFamilyName();

}
