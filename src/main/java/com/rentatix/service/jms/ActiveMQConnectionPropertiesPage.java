/*
 * Edits the broker URL and the response message type of the ActiveMQ listener held by the page's
 * service container. createControl builds a two-column form, basicUpdateView copies the listener's
 * values into the widgets, and basicUpdateModel copies them back. pageCommit runs the model update
 * before the base commit, so the listener holds what the user entered. The combo offers the two
 * ActiveMQMessageType items, but the listener keeps only a boolean, which is true for BLOB.
 */
package com.rentatix.service.jms;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jms.ActiveMQServiceContainer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.uls.jms.ActiveMQListener;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ActiveMQConnectionPropertiesPage extends
		CommonPropertiesPage<ActiveMQServiceContainer> {

	private TextViewer brokerUrlViewer;

	private ComboViewer responseMessageTypeViewer;

	@Override
	protected IValidationResult basicUpdateModel() {
		ActiveMQListener listener = getObject().getListener();
		listener.setBrokerUrl((String) brokerUrlViewer.getValue());
		// Only an explicit BLOB selection sets the flag; BYTES, or no selection at all, compares
		// unequal to BLOB and stores false.
		listener.setSendBlobMessages(UI.getSelectedItem(
				responseMessageTypeViewer, ActiveMQMessageType.META) == ActiveMQMessageType.BLOB); 
		return super.basicUpdateModel();
	}

	@Override
	protected void basicUpdateView() {
		ActiveMQListener listener = getObject().getListener();
		brokerUrlViewer.setValue(listener.getBrokerUrl());
		// A false flag selects BYTES, so after a view update the combo always shows one of the two
		// items.
		responseMessageTypeViewer.setSelection(new StructuredSelection(listener.isSendBlobMessages() ? ActiveMQMessageType.BLOB : ActiveMQMessageType.BYTES));
		super.basicUpdateView();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		UI.createLabel(container, "ActiveMQConnectionPropertiesPage.brokerUrl.label");
		brokerUrlViewer = UI.createTextViewer(container, SWT.SINGLE);
		UI.createLabel(container, "ActiveMQConnectionPropertiesPage.responseMessageType.label");
		responseMessageTypeViewer = UI.createComboViewer(container, ActiveMQMessageType.META);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(container);
	}

	@Override
	protected boolean pageCommit() {
		// Copies the widget values into the listener before the base commit runs; the returned
		// validation result is not consulted here.
		basicUpdateModel();
		return super.pageCommit();
	}
}
