package com.rentatix.application.wizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer editing an instance spec (a factory and the arguments an object is created with).
 */
@SuppressWarnings("rawtypes")
public abstract class CommonInstanceSpecViewer extends Viewer<InstanceSpec> {

	protected CommonInstanceSpecViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected CommonInstanceSpecViewer(Composite parent, int style, Object... initArgs) {
		super(parent, style, initArgs);
	}

	@Override
	protected InstanceSpec defaultValue() {
		// A viewer without a value starts from a new spec for Object rather than from null.
		return InstanceSpec.createNew(Object.class);
	}
}
