package de.obvara.tools.presentation;

/**
 * Describes other objects to the user.
 */
public interface IPresentationHandler {

	public String getDescription(Object object);

	/**
	 * Same form as IPresentationSupport.getIconName.
	 */
	public String getIconName(Object object);

	public String getLabel(Object object);

	public String getTip(Object object);

}
