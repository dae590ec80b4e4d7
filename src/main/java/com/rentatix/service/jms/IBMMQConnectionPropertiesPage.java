/*
 * Edits the IBM MQ connection settings of the container's listener: host, port, credentials, queue
 * manager, channel, reconnect behavior and SSL settings. The constructor fills the reconnect
 * option domain that createControl later turns into a combo. basicUpdateView and basicUpdateModel
 * move every value between the listener and the widgets, using nullToEmpty and emptyToNull to
 * convert between the listener's nulls and the widgets' empty strings, and wrapping the password
 * as a Secret. pageCommit writes the widget values into the listener before the base commit.
 */
package com.rentatix.service.jms;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.ibm.mq.jmqi.JmqiUtils;

import de.obvara.service.jms.IBMMQServiceContainer;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.uls.jms.IBMMQListener;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class IBMMQConnectionPropertiesPage extends
		CommonPropertiesPage<IBMMQServiceContainer> {

	/**
	 * Maps each reconnect option label key to the integer the listener stores; the "any" entry is
	 * marked as the default.
	 */
	private Domain<Integer> reconnectOptions = new Domain<>();

	private TextViewer hostViewer;

	private IntegerViewer portViewer;

	private TextViewer userViewer;

	private TextViewer passwordViewer;

	private TextViewer queueManagerViewer;

	private TextViewer channelViewer;

	private ComboViewer reconnectOptionViewer;

	private IntegerViewer reconnectTimeoutViewer;

	private ComboViewer cipherSpecViewer;

	private SignerControl certificateControl;

	/**
	 * Runs before any instance method, so the combo built in createControl sees all four reconnect
	 * options.
	 */
	public IBMMQConnectionPropertiesPage() {
		// IBM MQ connect option reconnect flags
		UI.addItem(reconnectOptions, 16777216,
				"IBMMQReconnectOptions.any").setDefault();
		UI.addItem(reconnectOptions, 67108864,
				"IBMMQReconnectOptions.qmgr");
		UI.addItem(reconnectOptions, 0,
				"IBMMQReconnectOptions.asdef");
		UI.addItem(reconnectOptions, 33554432,
				"IBMMQReconnectOptions.disabled");
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IBMMQListener listener = getObject().getListener();
		listener.setHostName((String) hostViewer.getValue());
		listener.setPort(portViewer.intValue());
		// A blank user field is stored as null, not as an empty string.
		listener.setUserId(emptyToNull((String) userViewer.getValue()));
		String password = (String) passwordViewer.getValue();
		// Null or empty text stores Secret.EMPTY; any other text has its characters wrapped with
		// Secret.hide.
		listener.setPassword(password != null && !password.isEmpty() ? Secret
				.hide(password.toCharArray()) : Secret.EMPTY);
		listener.setQueueManagerName((String) queueManagerViewer.getValue());
		listener.setChannelName((String) channelViewer.getValue());
		// Stores the integer that reconnectOptions pairs with the selected label.
		listener.setReconnectOption(UI.getValueForSelectedItem(
				reconnectOptionViewer, reconnectOptions));
		listener.setReconnectTimeout(reconnectTimeoutViewer.intValue());
		// The blank first combo entry is stored as null.
		listener.setSSLCipherSpec(emptyToNull((String) UI.getSelectedValue(cipherSpecViewer)));
		listener.setSSLCertificate(certificateControl.getCertificate());
		listener.setSSLCertificatePassword(certificateControl.getPassword());
		return super.basicUpdateModel();
	}

	@Override
	protected void basicUpdateView() {
		IBMMQListener listener = getObject().getListener();
		hostViewer.setValue(listener.getHostName());
		portViewer.setValue(listener.getPort());
		userViewer.setValue(nullToEmpty(listener.getUserId()));
		// The stored secret is turned back into plain text for the field; a null result from
		// getString shows as an empty field.
		passwordViewer.setValue(nullToEmpty(CryptoTools.getString(
				listener.getPassword(), null)));
		queueManagerViewer.setValue(listener.getQueueManagerName());
		channelViewer.setValue(listener.getChannelName());
		UI.selectItemForValue(reconnectOptionViewer, reconnectOptions,
				listener.getReconnectOption());
		reconnectTimeoutViewer.setValue(listener.getReconnectTimeout());
		// A null cipher spec selects the blank entry that getAvailableCiperSpecs puts into the
		// list.
		UI.selectValue(cipherSpecViewer, nullToEmpty(listener.getSSLCipherSpec()));
		certificateControl.setCertificate(listener.getSSLCertificate());
		certificateControl.setPassword(listener.getSSLCertificatePassword());
		super.basicUpdateView();
	}

	@Override
	protected void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.host.label");
		hostViewer = UI.createTextViewer(container, SWT.SINGLE);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.port.label");
		portViewer = UI.createIntegerViewer(container);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.user.label");
		userViewer = UI.createTextViewer(container, SWT.SINGLE);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.password.label");
		passwordViewer = UI.createTextViewer(container, SWT.SINGLE | SWT.PASSWORD);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.queueManager.label");
		queueManagerViewer = UI.createTextViewer(container, SWT.SINGLE);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.channel.label");
		channelViewer = UI.createTextViewer(container, SWT.SINGLE);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.reconnectOption.label");
		reconnectOptionViewer = UI.createComboViewer(container,
				reconnectOptions);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.reconnectTimeout.label");
		reconnectTimeoutViewer = UI.createIntegerViewer(container);
		UI.createLabel(container, "IBMMQConnectionPropertiesPage.cipherSpec.label");
		// Read-only, so the user can pick only a listed cipher spec or the blank entry. Items are
		// sorted by the ViewerComparator.
		cipherSpecViewer = new ComboViewer(container, SWT.READ_ONLY);
		cipherSpecViewer.setContentProvider(new ArrayContentProvider());
		cipherSpecViewer.setComparator(new ViewerComparator());
		cipherSpecViewer.setInput(getAvailableCiperSpecs());
		Label label = UI.createLabel(container, "IBMMQConnectionPropertiesPage.certificate.label");
		GridDataFactory.defaultsFor(label).align(SWT.BEGINNING, SWT.BEGINNING)
				.applyTo(label);
		certificateControl = new SignerControl(container, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(certificateControl);
		GridLayoutFactory.fillDefaults().numColumns(2)
				.generateLayout(container);
	}

	/**
	 * Null and "" both become null; any other string, whitespace such as " " included, is returned
	 * unchanged.
	 */
	private String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	/**
	 * The leading empty string gives the combo a choice for no cipher spec; the remaining entries
	 * come from JmqiUtils.
	 */
	private Collection<String> getAvailableCiperSpecs() {
		Collection<String> cipherSpecs = new ArrayList<>();
		cipherSpecs.add("");
		cipherSpecs.addAll(JmqiUtils.getCipherSpecs(false));
		return cipherSpecs;
	}

	/**
	 * The inverse of emptyToNull for display, so a null from the listener never reaches a viewer.
	 */
	private String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	@Override
	protected boolean pageCommit() {
		// Writes the widget values into the listener before the base commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}
}
