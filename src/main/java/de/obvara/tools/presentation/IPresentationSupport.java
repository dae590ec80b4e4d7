package de.obvara.tools.presentation;

/**
 * An object that describes itself to the user.
 */
public interface IPresentationSupport {

	/**
	 * The attribute names of the presentation properties (e.g. in change events and descriptors).
	 */
	public static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

	/**
	 * The descriptor attribute for getIconName is named "icon", not "iconName".
	 */
	public static final String ATTR_ICON = "icon"; //$NON-NLS-1$

	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	public static final String ATTR_TIP = "tip"; //$NON-NLS-1$

	/**
	 * May be null, e.g. in an adapter whose description was never set.
	 */
	public String getDescription();

	/**
	 * @return the name of the icon (resource path without extension) or null
	 */
	public String getIconName();

	public String getLabel();

	/**
	 * @return the tool tip text or null
	 */
	public String getTip();

}
