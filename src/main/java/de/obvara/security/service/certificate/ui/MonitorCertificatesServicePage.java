/*
 * Properties page that edits a MonitorCertificatesService's threshold, includes filter and
 * excludes filter. createControl builds one viewer per setting, and it must run before the two
 * sync methods, since the viewer fields are assigned only there. basicUpdateView copies the
 * service's values into the viewers, and basicUpdateModel copies them back through the service
 * setters. pageCommit runs basicUpdateModel first, so edits reach the service before the
 * superclass commits.
 */
package de.obvara.security.service.certificate.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.service.certificate.MonitorCertificatesService;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MonitorCertificatesServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	// the includes filter
	private TextViewer cIncludes;

	// the excludes filter
	private TextViewer cExcludes;

	// the threshold
	private IntegerViewer cThreshold;

	public MonitorCertificatesServicePage() {
		super(Msg.getString(
				"MonitorCertificatesServicePage.title")); //$NON-NLS-1$
	}

	/**
	 * With no service attached, this returns only the superclass result; otherwise every call
	 * writes all three settings, changed or not.
	 */
	@Override
	protected IValidationResult basicUpdateModel() {
		MonitorCertificatesService service = myObject();
		if (service == null) {
			return super.basicUpdateModel();
		}
		service.setIncludes(cIncludes.stringValue());
		service.setExcludes(cExcludes.stringValue());
		service.setThreshold(cThreshold.intValue());

		return super.basicUpdateModel();
	}

	/**
	 * Does nothing when no service is attached; the threshold arrives as a Number from the
	 * declaration lookup.
	 */
	@Override
	protected void basicUpdateView() {
		MonitorCertificatesService service = myObject();
		if (service == null) {
			return;
		}

		cIncludes.setValue(service.getIncludes());
		cExcludes.setValue(service.getExcludes());
		cThreshold.setValue(service.getThreshold());

	}

	/**
	 * Each setting takes two grid rows: a label beside its viewer, then an empty Label filling the
	 * first cell so the wrapping description lines up under the viewer, which relies on the panel
	 * having the two columns requested here.
	 */
	public void createControl(Composite parent) {
		Composite composite = createControlScrolledPanel(parent, 2);

		new Label(composite, SWT.NONE).setText(Msg
				.getString("MonitorCertificatesServicePage.threshold.label")); //$NON-NLS-1$
		cThreshold = new IntegerViewer(composite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cThreshold.getControl());
		new Label(composite, SWT.NONE);
		GridLayoutTools.createWrappingLabel(composite, SWT.NONE)
				.setText(
						Msg.getString("MonitorCertificatesServicePage.threshold.description")); //$NON-NLS-1$

		new Label(composite, SWT.NONE).setText(Msg
				.getString("MonitorCertificatesServicePage.includes.label")); //$NON-NLS-1$
		cIncludes = new TextViewer(composite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cIncludes.getControl());
		new Label(composite, SWT.NONE);
		GridLayoutTools.createWrappingLabel(composite, SWT.NONE)
				.setText(
						Msg.getString("MonitorCertificatesServicePage.includes.description")); //$NON-NLS-1$
		new Label(composite, SWT.NONE).setText(Msg
				.getString("MonitorCertificatesServicePage.excludes.label")); //$NON-NLS-1$
		cExcludes = new TextViewer(composite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cExcludes.getControl());
		new Label(composite, SWT.NONE);
		GridLayoutTools.createWrappingLabel(composite, SWT.NONE)
				.setText(
						Msg.getString("MonitorCertificatesServicePage.excludes.description")); //$NON-NLS-1$
	}

	/**
	 * Casting null yields null, which the callers check; an attached object of another type fails
	 * here with ClassCastException.
	 */
	protected MonitorCertificatesService myObject() {
		return (MonitorCertificatesService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}
