/*
 * Edits the generic JMS settings of the container's listener: session count, session acknowledge
 * mode and delivery mode. The constructor fills two Domains that map label keys to the integers
 * the listener stores, and createControl builds combos over them, so the Domains must be filled
 * first. basicUpdateView selects the combo item whose value matches the listener's value.
 * basicUpdateModel writes the selected values back, and pageCommit runs that update before the
 * base commit.
 */
package com.rentatix.service.jms;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jms.JMSServiceContainer;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.uls.jms.JMSListener;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class JMSPropertiesPage extends CommonPropertiesPage<JMSServiceContainer> {

	private Domain<Integer> sessionModes = new Domain<>();

	private Domain<Integer> deliveryModes;

	private IntegerViewer sessionCountViewer;

	private ComboViewer sessionModeViewer;

	private ComboViewer deliveryModeViewer;

	/**
	 * Fills both domains before createControl can use them. The defaults are the autoAcknowledge
	 * session mode and the persistent delivery mode.
	 */
	public JMSPropertiesPage() {
		// JMS session acknowledge modes
		UI.addItem(sessionModes, 1,
				"SessionMode.autoAcknowledge").setDefault();
		UI.addItem(sessionModes, 2,
				"SessionMode.clientAcknowledge");
		UI.addItem(sessionModes, 3,
				"SessionMode.dupsOkAcknowledge");
		UI.addItem(sessionModes, 0,
				"SessionMode.sessionTransacted");
		// JMS delivery modes
		deliveryModes = new Domain<>();
		UI.addItem(deliveryModes, 2,
				"DeliveryMode.persistent").setDefault();
		UI.addItem(deliveryModes, 1,
				"DeliveryMode.nonPersistent");
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		JMSListener listener = getObject().getListener();
		// Clamps to at least one session: 0 or -3 becomes 1, while 4 stays 4.
		listener.setSessionCount(Math.max(sessionCountViewer.intValue(), 1));
		// Stores the integer that the Domain pairs with the selected label.
		listener.setSessionMode(UI.getValueForSelectedItem(sessionModeViewer,
				sessionModes));
		listener.setDeliveryMode(UI.getValueForSelectedItem(
				deliveryModeViewer, deliveryModes));
		return super.basicUpdateModel();
	}

	@Override
	protected void basicUpdateView() {
		JMSListener listener = getObject().getListener();
		sessionCountViewer.setValue(listener.getSessionCount());
		// Selects the item whose Domain value equals the stored integer.
		UI.selectItemForValue(sessionModeViewer, sessionModes,
				listener.getSessionMode());
		UI.selectItemForValue(deliveryModeViewer, deliveryModes,
				listener.getDeliveryMode());
		super.basicUpdateView();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		UI.createLabel(container, "JMSPropertiesPage.sessionCount.label");
		sessionCountViewer = UI.createIntegerViewer(container);
		UI.createLabel(container, "JMSPropertiesPage.sessionMode.label");
		sessionModeViewer = UI.createComboViewer(container, sessionModes);
		UI.createLabel(container, "JMSPropertiesPage.deliveryMode.label");
		deliveryModeViewer = UI.createComboViewer(container, deliveryModes);
		GridLayoutFactory.fillDefaults().numColumns(2)
				.generateLayout(container);
	}

	@Override
	protected boolean pageCommit() {
		// Copies the widget values into the listener before the base commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}
}
