/*
 * Shared form for one JMS destination of a listener: its destination type, its name and,
 * optionally, a table of string message properties. Subclasses pick which destination is edited by
 * implementing the modelGet and modelSet hooks, which basicUpdateView and basicUpdateModel call to
 * move values between the listener and the widgets. Whether the properties table exists depends on
 * a flag that a subclass sets through needsMesssageProperties in its constructor. createControl
 * reads that flag once, when it builds the widgets.
 */
package com.rentatix.service.jms;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jms.JMSServiceContainer;
import de.obvara.swt.viewer.common.StringMapViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.uls.jms.DestinationType;
import de.obvara.uls.jms.JMSListener;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class DestinationPropertiesPage extends
		CommonPropertiesPage<JMSServiceContainer> {

	/**
	 * Must be set before createControl runs. If it became true only afterwards, both update
	 * methods would reach a properties viewer that was never built.
	 */
	private boolean needsMessageProperties;

	private ComboViewer typeViewer;
	private TextViewer nameViewer;
	private StringMapViewer messagePropertiesViewer;

	@Override
	protected IValidationResult basicUpdateModel() {
		modelSetDestinationType(UI.getSelectedItem(typeViewer,
				DestinationType.META));
		modelSetDestinationName((String) nameViewer.getValue());
		if (needsMessageProperties) {
			// The viewer's value is cast to a string map without a check; it is read only when the
			// table exists.
			modelSetMessageProperties((Map<String, String>) messagePropertiesViewer.getValue());
		}
		return super.basicUpdateModel();
	}

	@Override
	protected void basicUpdateView() {
		UI.selectItem(typeViewer, DestinationType.META,
				modelGetDestinationType());
		nameViewer.setValue(modelGetDestinationName());
		if (needsMessageProperties) {
			messagePropertiesViewer.setValue(modelGetMessageProperties());
		}
		super.basicUpdateView();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		UI.createLabel(container, "DestinationPropertiesPage.destinationType.label");
		typeViewer = UI.createComboViewer(container, DestinationType.META);
		UI.createLabel(container, "DestinationPropertiesPage.destinationName.label");
		nameViewer = UI.createTextViewer(container, SWT.SINGLE);
		if (needsMessageProperties) {
			Label label = UI.createLabel(container,
					"DestinationPropertiesPage.messageProperties.label");
			// The label spans both grid columns and gets a top indent equal to the layout's
			// vertical spacing, which sets the table apart from the fields above it.
			GridDataFactory.swtDefaults().span(2, 1)
					.indent(0, LayoutConstants.getSpacing().y).applyTo(label);
			messagePropertiesViewer = new StringMapViewer(container, SWT.NONE);
			// Rows are sorted by the default ViewerComparator rather than kept in map order.
			messagePropertiesViewer.getTableViewer().setComparator(
					new ViewerComparator());
			// The table spans both columns and grabs the extra space in both directions.
			GridDataFactory.defaultsFor(messagePropertiesViewer.getControl())
					.span(2, 1).grab(true, true)
					.applyTo(messagePropertiesViewer.getControl());
		}
		GridLayoutFactory.fillDefaults().numColumns(2)
				.generateLayout(container);
	}

	protected JMSListener getListener() {
		return getObject().getListener();
	}

	protected abstract String modelGetDestinationName();

	protected abstract DestinationType modelGetDestinationType();

	/**
	 * Default for pages without a properties table; basicUpdateView calls it only when the flag is
	 * set.
	 */
	protected Map<String, String> modelGetMessageProperties() {
		return null;
	}

	protected abstract void modelSetDestinationName(String name);

	protected abstract void modelSetDestinationType(DestinationType type);

	/**
	 * Ignores the values by default. The shown subclasses that set the flag override both
	 * properties hooks.
	 */
	protected void modelSetMessageProperties(Map<String, String> values) {
	}

	protected void needsMesssageProperties() {
		needsMessageProperties = true;
	}

	@Override
	protected boolean pageCommit() {
		// Pushes the widget values into the listener before the base commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}
}
