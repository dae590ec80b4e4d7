/*
 * Double-dispatch contract for the UIDL model: model classes' accept methods call the matching
 * visitFrom method here, and each method returns an Object whose meaning the implementation
 * decides.
 */
package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

public interface IUIDLVisitor {

	Object visitFromButton(UIDLButton button);

	Object visitFromCheckBox(UIDLCheckBox box);

	Object visitFromComboBox(UIDLComboBox box);

	Object visitFromFill(UIDLFill fill);

	Object visitFromGroup(UIDLGroup group);

	Object visitFromLabel(UIDLLabel label);

	Object visitFromPanel(UIDLPanel panel);

	Object visitFromPasswordField(UIDLPasswordField field);

	Object visitFromTextField(UIDLTextField field);

	/**
	 * Entry point for a whole UI description rather than a single component.
	 */
	Object visitFromUI(UIDLUI uidlui);
}
