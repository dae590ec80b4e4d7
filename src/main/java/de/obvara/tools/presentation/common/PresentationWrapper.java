/*
 * Holds an editable label, description, icon name and tip for an object. The static create seeds
 * these values once from whatever presentation the global PresentationSupportFactory finds for the
 * object. The values are copied, so later changes to the object or to its presentation do not
 * reach the wrapper.
 */
package de.obvara.tools.presentation.common;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * An editable presentation of an object: starts from the object's own presentation (if it has
 * one) and lets label, description, icon, tip and the object itself be replaced.
 */
public class PresentationWrapper implements IPresentationSupport {

	public static PresentationWrapper create(Object object) {
		PresentationWrapper wrapper = new PresentationWrapper(object);
		// The global factory asks its registered factories, latest first, and then accepts the
		// object itself if it implements IPresentationSupport; a null result means nobody knows
		// the object.
		IPresentationSupport ps = PresentationSupportFactory.get().createPresentationSupport(object);
		if (ps != null) {
			wrapper.setLabel(ps.getLabel());
			wrapper.setDescription(ps.getDescription());
			wrapper.setIconName(ps.getIconName());
			wrapper.setTip(ps.getTip());
		} else if (object != null) {
			// Without a presentation the label comes from the object's toString, and description,
			// icon and tip stay null. A null object leaves every value null.
			wrapper.setLabel(String.valueOf(object));
		}
		return wrapper;
	}

	private Object object;

	private String label;

	private String description;

	private String iconName;

	private String tip;

	public PresentationWrapper(Object object) {
		this.object = object;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public String getTip() {
		return tip;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		// May return null when no label was set, for example for a wrapper created around a null
		// object.
		return label;
	}
}
