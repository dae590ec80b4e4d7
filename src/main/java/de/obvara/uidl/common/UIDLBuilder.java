package de.obvara.uidl.common;

import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLModelConverter;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

import java.util.NoSuchElementException;

/**
 * Construct an UIDLUI programmatically.
 * 
 */
public class UIDLBuilder {

	private UIDLUI ui;
	private UIDLComponent current;

	public UIDLBuilder() {
		this.ui = new UIDLUI();
	}

	public UIDLBuilder createLabel(String text) {
		UIDLLabel label = new UIDLLabel();
		label.setText(new UIDLModelConverter().convert(text));
		if (current instanceof UIDLContainer) {
			((UIDLContainer) current).addChild(label);
		}

		return this;
	}

	/**
	 * Create an {@link UIDLPanel} and place the builder on it.
	 * 
	 * @return this builder
	 */
	public UIDLBuilder createPanel() {
		UIDLPanel panel = new UIDLPanel();
		if (current instanceof UIDLContainer) {
			((UIDLContainer) current).addChild(panel);
		}
		current = panel;
		return this;
	}

	public UIDLBuilder createTextField(String text) {
		UIDLTextField field = new UIDLTextField();
		field.setText(new UIDLModelConverter().convert(text));
		if (current instanceof UIDLContainer) {
			((UIDLContainer) current).addChild(field);
		}

		return this;
	}

	/**
	 * Close the last container and place the builder on the parent.
	 * 
	 * @return this builder
	 */
	public UIDLBuilder end() {
		if (current == null) {
			throw new NoSuchElementException();
		}
		if (current.getParent() == null) {
			ui.setComponent(current);
		}
		current = current.getParent();
		return this;
	}

	/**
	 * The component the builder is currently placed on.
	 * 
	 * @return the current component
	 */
	public UIDLComponent getComponent() {
		return current;
	}

	public UIDLUI getUI() {
		return ui;
	}
}
