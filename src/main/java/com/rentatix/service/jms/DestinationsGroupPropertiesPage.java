/*
 * Shows only a wrapped descriptive text for a group of destinations. It binds no fields of its
 * object, so it adds no update or commit logic to CommonPropertiesPage.
 */
package com.rentatix.service.jms;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DestinationsGroupPropertiesPage extends CommonPropertiesPage<Object> {

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		UI.createWrappedLabel(container, "DestinationsGroupPropertiesPage.description");
		GridLayoutFactory.fillDefaults().generateLayout(container);
	}
}
