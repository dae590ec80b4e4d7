/*
 * Base for property pages that edit a timestamp service wrapper. createControl builds a one-column
 * container, sets it as the page control and hands it to the subclass through basicCreateControl.
 * A subclass that calls createTimestampViewer gets a viewer. basicUpdateView then fills that
 * viewer from the wrapper's declaration block, and pageCommit reads it before the base commit
 * runs. Pages that never create the viewer skip both steps.
 */
package de.obvara.security.service.timestamp.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.common.ServiceWrapper;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A general page for timestamps
 * 
 *
 * @param <T>
 */
public abstract class CommonTimestampServicePage<T extends ServiceWrapper>
		extends CommonPropertiesPage<T> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until createTimestampViewer runs; the null checks in basicUpdateView and pageCommit
	 * depend on this.
	 */
	private TimestampViewer timestampViewer;

	protected CommonTimestampServicePage(String name) {
		super(name);
	}

	abstract protected void basicCreateControl(Composite parent);

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (timestampViewer != null) {
			timestampViewer.setValue(getObject().getDeclarationBlock());
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout ly = new GridLayout(1, false);
		SWTTools.configureLayout(ly, false);
		composite.setLayout(ly);

		basicCreateControl(composite);
	}

	/**
	 * Keeps the viewer for later view updates and commits; the viewer works on the argument named
	 * timestampServiceName.
	 */
	protected TimestampViewer createTimestampViewer(Composite parent) {
		timestampViewer = new TimestampViewer(parent, SWT.NONE,
				"timestampServiceName");
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		timestampViewer.getControl().setLayoutData(gd);
		return timestampViewer;
	}

	@Override
	protected boolean pageCommit() {
		if (timestampViewer != null) {
			timestampViewer.getValue();
		}
		return super.pageCommit();
	}

}
