package de.obvara.tools.swt;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Shows objects by their presentation: label and icon of an {@link IPresentationSupport},
 * the label of an enumeration item, else the string form. A configured null object (and
 * null) shows the null message.
 */
public class PresentationLabelProvider extends LabelProvider {

	private final Display display;

	private Object nullObject;

	/**
	 * Never null: the setter maps null to an empty text.
	 */
	private String nullMessage = "";

	/**
	 * @param display
	 *            the display for icons; null for no icons
	 */
	public PresentationLabelProvider(Display display) {
		this.display = display;
	}

	@Override
	public Image getImage(Object element) {
		// Without a display no icons are shown at all.
		if (display == null || !(element instanceof IPresentationSupport)) {
			return null;
		}
		String iconName = ((IPresentationSupport) element).getIconName();
		if (iconName == null || iconName.isEmpty()) {
			return null;
		}
		// Looked up beside the element's class with its class loader; the image is shared, so it
		// must not be disposed here.
		return SWTTools.getImage(iconName, element.getClass(), element.getClass()
				.getClassLoader(), EnumIconSize.SMALL, display, true);
	}

	public String getNullMessage() {
		return nullMessage;
	}

	public Object getNullObject() {
		return nullObject;
	}

	@Override
	public String getText(Object element) {
		// The null object is matched by identity, not equals.
		if (element == null || (nullObject != null && element == nullObject)) {
			return nullMessage;
		}
		if (element instanceof IPresentationSupport) {
			String label = ((IPresentationSupport) element).getLabel();
			if (label != null) {
				return label;
			}
		}
		if (element instanceof EnumItem) {
			// The label is returned as is, null included; there is no fallback to the id.
			return ((EnumItem) element).getLabel();
		}
		return String.valueOf(element);
	}

	public void setNullMessage(String nullMessage) {
		this.nullMessage = nullMessage == null ? "" : nullMessage;
	}

	public void setNullObject(Object nullObject) {
		this.nullObject = nullObject;
	}
}
