/*
 * Property page that edits a PrinterService's output locator, append flag and view flag.
 * createControl builds the viewers, which must exist before basicUpdateView copies the service's
 * values into them or pageCommit writes the viewer values back ahead of the superclass commit.
 * With no service object set, the update does nothing and the commit only delegates to the
 * superclass.
 */
package com.rentatix.service.printer.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.service.printer.PrinterService;

import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PrinterServicePage extends CommonPropertiesPage {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cAppend;
	private TextViewer cOutput;
	private BooleanViewer cView;

	public PrinterServicePage() {
		super(Msg.getString("PrinterServicePage.title"));
	}

	protected void basicUpdateView() {
		PrinterService po = myObject();
		if (po == null) {
			return;
		}
		cOutput.setValue(po.getOutputLocatorName());
		cAppend.setValue(po.isAppend());
		cView.setValue(po.isView());
	}

	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		setControl(c);
		//
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		c.setLayout(layout);
		//
		Label l;
		GridData d;
		l = new Label(c, SWT.NONE);
		d = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		l.setLayoutData(d);
		l.setText(Msg.getString("PrinterServicePage.outputFile.label"));
		//
		cOutput = new TextViewer(c, SWT.BORDER);
		d = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cOutput.getControl().setLayoutData(d);
		//
		l = new Label(c, SWT.NONE);
		d = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		l.setLayoutData(d);
		l.setText(Msg.getString("PrinterServicePage.append.label"));
		//
		cAppend = new BooleanViewer(c, SWT.NONE);
		d = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cAppend.getControl().setLayoutData(d);
		//
		l = new Label(c, SWT.NONE);
		d = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		l.setLayoutData(d);
		l.setText(Msg.getString("PrinterServicePage.view.label"));
		//
		cView = new BooleanViewer(c, SWT.NONE);
		d = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cView.getControl().setLayoutData(d);
	}

	/**
	 * Casts the page object, so an object that is not a PrinterService throws ClassCastException,
	 * while null passes through.
	 */
	protected PrinterService myObject() {
		return (PrinterService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Without a service there is nothing to write back, but the superclass commit still runs
		// and supplies the result.
		if (myObject() == null) {
			return super.pageCommit();
		}
		myObject().setOutputLocatorName(cOutput.stringValue());
		myObject().setAppend(cAppend.booleanValue());
		myObject().setView(cView.booleanValue());
		return super.pageCommit();
	}

	protected void selectPool() {

	}
}
