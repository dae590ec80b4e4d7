/*
 * Default visitor for the UIDL model: leaf methods do nothing and return null, while group and
 * panel visits recurse into their children through accept. visitFromUI is the entry point; it
 * visits the root component, stores that return value as componentResult, and returns result,
 * which holds whatever setResult last stored. Subclasses override single visit methods and the
 * result setters to produce output.
 */
package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

public class CommonUIDLVisitor implements IUIDLVisitor {

	private Object result;

	private Object componentResult;

	public Object getComponentResult() {
		return componentResult;
	}

	public Object getResult() {
		return result;
	}

	protected void setComponentResult(Object componentResult) {
		this.componentResult = componentResult;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	@Override
	public Object visitFromButton(UIDLButton button) {
		return null;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox box) {
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox box) {
		return null;
	}

	/**
	 * Children are visited in list order and their return values are dropped, so the base class
	 * keeps no output per child.
	 */
	protected void visitFromContainer(UIDLContainer container) {
		for (UIDLComponent child : container.getChildren()) {
			child.accept(this);
		}
	}

	@Override
	public Object visitFromFill(UIDLFill fill) {
		return null;
	}

	@Override
	public Object visitFromGroup(UIDLGroup group) {
		visitFromContainer(group);
		return null;
	}

	@Override
	public Object visitFromLabel(UIDLLabel label) {
		return null;
	}

	@Override
	public Object visitFromPanel(UIDLPanel panel) {
		visitFromContainer(panel);
		return null;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField field) {
		return null;
	}

	@Override
	public Object visitFromTextField(UIDLTextField field) {
		return null;
	}

	/**
	 * The root component must be non-null or accept throws; with the base leaf methods
	 * componentResult becomes null and result is returned unchanged.
	 */
	@Override
	public Object visitFromUI(UIDLUI uidlui) {
		setComponentResult(uidlui.getComponent().accept(this));
		return getResult();
	}

}
