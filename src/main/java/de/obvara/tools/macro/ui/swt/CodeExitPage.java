/*
 * Edits a CodeExit through a single CodeExitViewer that fills a one-column page. basicUpdateView
 * hands the whole code exit to the viewer, and pageCommit reads the viewer's value before the
 * inherited commit runs.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.swt.viewer.codeexit.CodeExitViewer;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CodeExitHandlerRegistry;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CodeExitPage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CodeExitViewer cInvokeCodeExit;

	public CodeExitPage() {
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void basicUpdateView() {
		cInvokeCodeExit.setValue(getObject());
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData;
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		setControl(composite);
		final GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		// getStaticType supplies the viewer's static type. Here it is null, and a subclass can
		// override it to pass a fixed type.
		cInvokeCodeExit = new CodeExitViewer(composite, SWT.NONE,
				getStaticType(), false);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cInvokeCodeExit.getControl().setLayoutData(gridData);
	}

	protected String[] getCodeExitHandlerTypes() {
		final String[] types = CodeExitHandlerRegistry.get()
				.getCodeExitHandlerTypes();
		// The array returned by the registry is sorted in place into ascending string order before
		// it is returned.
		Arrays.sort(types);
		return types;
	}

	@Override
	public CodeExit getObject() {
		return (CodeExit) super.getObject();
	}

	protected String getStaticType() {
		return null;
	}

	@Override
	protected boolean pageCommit() {
		cInvokeCodeExit.getValue();
		return super.pageCommit();
	}

}
