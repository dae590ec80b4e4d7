package de.obvara.tools.presentation;

import de.obvara.tools.infoset.IElement;

/**
 * Holds the presentation of an owner object that delegates its {@link IPresentationSupport}
 * methods here; configured from the attributes "label", "description", "icon" and "tip" of the
 * owner's descriptor element.
 */
public class PresentationMixin implements IPresentationSupport {

	/**
	 * Returned by getOwner only; the presentation values do not depend on it.
	 */
	private final Object owner;

	private String label;

	private String description;

	private String iconName;

	private String tip;

	public PresentationMixin(Object owner) {
		this.owner = owner;
	}

	/**
	 * Each current value is passed as the fallback for its attribute.
	 */
	public void configure(IElement element) {
		label = element.attributeValue("label", label); //$NON-NLS-1$
		description = element.attributeValue("description", description); //$NON-NLS-1$
		iconName = element.attributeValue("icon", iconName); //$NON-NLS-1$
		tip = element.attributeValue("tip", tip); //$NON-NLS-1$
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

	public Object getOwner() {
		return owner;
	}

	@Override
	public String getTip() {
		// Without its own tip the description serves as the tip; null only when both are null.
		return tip == null ? description : tip;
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

	public void setTip(String tip) {
		this.tip = tip;
	}
}
