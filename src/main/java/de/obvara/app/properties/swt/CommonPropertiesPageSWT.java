/*
 * Specializes the generic properties page for SWT, using Composite as container and Control as
 * component type.
 */
package de.obvara.app.properties.swt;

import de.obvara.app.properties.common.CommonPropertiesPage;

import org.eclipse.swt.widgets.Control;

import org.eclipse.swt.widgets.Composite;

/**
 * Subclasses still choose the model type M.
 */
public abstract class CommonPropertiesPageSWT<M> extends
		CommonPropertiesPage<M, Composite, Control> {

	@Override
	protected Control basicCreateComponent(Composite parent) {
		return null;
	}

}
