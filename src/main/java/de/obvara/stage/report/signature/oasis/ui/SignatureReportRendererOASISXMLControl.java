/*
 * Edits five report-rendering options stored in an InstanceSpec's args map, using a read-only
 * detail-level combo and four check boxes. createControl builds the widgets in a two-column grid.
 * basicUpdateView copies the args into the widgets, and basicUpdateModel writes the widget states
 * back under the same five keys, so the two methods must stay in step. Both update methods cast
 * the viewer's value to InstanceSpec and return early when it is null. Neither can run before
 * createControl has assigned the widget fields.
 */
package de.obvara.stage.report.signature.oasis.ui;

import com.rentatix.application.wizard.CommonInstanceSpecViewer;

import de.obvara.stage.report.signature.oasis.builder.VerificationReportDetailLevel;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SignatureReportRendererOASISXMLControl extends
		CommonInstanceSpecViewer {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private Button cExpandBinaryValues;

	private Button cIncludeCertificateValues;

	private Button cIncludeRevocationValues;

	private Button cIncludeVerifier;

	/**
	 * Its elements come from the VerificationReportDetailLevel.META enumeration through the
	 * enumeration content provider, and each element is an EnumItem.
	 */
	private ComboViewer cDetailLevel;

	public SignatureReportRendererOASISXMLControl(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * After the superclass update, stores each check box state as a Boolean and the id of the
	 * first selected EnumItem under the "reportDetailLevel" key.
	 */
	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// A null value leaves nothing to write into, so the widget states are not stored.
		if (basicGetValue() == null) {
			return;
		}
		((InstanceSpec) basicGetValue()).getArgs().put(
				"expandBinaryValues", cExpandBinaryValues.getSelection());
		((InstanceSpec) basicGetValue()).getArgs().put(
				"includeCertificateValues",
				cIncludeCertificateValues.getSelection());
		((InstanceSpec) basicGetValue()).getArgs().put(
				"includeRevocationValues",
				cIncludeRevocationValues.getSelection());
		((InstanceSpec) basicGetValue()).getArgs().put("includeVerifier",
				cIncludeVerifier.getSelection());
		((InstanceSpec) basicGetValue()).getArgs().put(
				"reportDetailLevel",
				((EnumItem) ((IStructuredSelection) cDetailLevel
						.getSelection()).getFirstElement()).getId());
	}

	/**
	 * After the superclass update, sets each check box from its args key, with false when the key
	 * is absent, and selects the detail level that ArgTools resolves against META.
	 */
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			return;
		}
		cExpandBinaryValues.setSelection(ArgTools.getBoolean(
				((InstanceSpec) basicGetValue()).getArgs(),
				"expandBinaryValues", false));
		cIncludeCertificateValues
				.setSelection(ArgTools
						.getBoolean(((InstanceSpec) basicGetValue()).getArgs(),
								"includeCertificateValues", false));
		cIncludeRevocationValues.setSelection(ArgTools.getBoolean(
				((InstanceSpec) basicGetValue()).getArgs(),
				"includeRevocationValues", false));
		cIncludeVerifier.setSelection(ArgTools.getBoolean(
				((InstanceSpec) basicGetValue()).getArgs(), "includeVerifier",
				false));
		// ComboViewer selects by element, so the resolved EnumItem is wrapped in a
		// StructuredSelection rather than set as text.
		cDetailLevel.setSelection(new StructuredSelection(ArgTools.getEnumItem(
				((InstanceSpec) basicGetValue()).getArgs(),
				VerificationReportDetailLevel.META, "reportDetailLevel")));
	}

	/**
	 * Builds the widgets inside a new composite and returns that composite as the viewer's
	 * control.
	 */
	protected Control createControl(Composite parent, int style) {
		Composite result;
		Label label;
		GridData layoutData;
		GridLayout layout;

		result = new Composite(parent, SWT.NONE);
		// The two columns hold the detail-level label and its combo on the first row.
		layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		result.setLayout(layout);
		// level
		//
		label = new Label(result, SWT.NONE);
		label.setText(Msg.getString(
				"SignatureReportRendererOASISXMLControl.LabelDetailLevel",
				new Object[] {}));
		cDetailLevel = new ComboViewer(result, SWT.READ_ONLY);
		layoutData = new GridData();
		cDetailLevel.getControl().setLayoutData(layoutData);
		cDetailLevel.setLabelProvider(new EnumerationLabelProvider());
		cDetailLevel.setContentProvider(new EnumerationContentProvider());
		// The input is the META enumeration itself, and the content provider turns it into the
		// combo's items.
		cDetailLevel.setInput(VerificationReportDetailLevel.META);

		// expandBinaryValues
		//
		cExpandBinaryValues = new Button(result, SWT.CHECK);
		cExpandBinaryValues
				.setText(Msg
						.getString(
								"SignatureReportRendererOASISXMLControl.LabelExpandBinaryValues",
								new Object[] {}));
		layoutData = new GridData();
		// Spanning both columns puts each check box on its own row beneath the combo.
		layoutData.horizontalSpan = 2;
		cExpandBinaryValues.setLayoutData(layoutData);

		// includeCertificateValues
		//
		cIncludeCertificateValues = new Button(result, SWT.CHECK);
		cIncludeCertificateValues
				.setText(Msg
						.getString(
								"SignatureReportRendererOASISXMLControl.LabelIncludeCertificateValues",
								new Object[] {}));
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		cIncludeCertificateValues.setLayoutData(layoutData);

		// includeRevocationValues
		//
		cIncludeRevocationValues = new Button(result, SWT.CHECK);
		cIncludeRevocationValues
				.setText(Msg
						.getString(
								"SignatureReportRendererOASISXMLControl.LabelIncludeRevocationValues",
								new Object[] {}));
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		cIncludeRevocationValues.setLayoutData(layoutData);

		// includeVerifier
		//
		cIncludeVerifier = new Button(result, SWT.CHECK);
		cIncludeVerifier.setText(Msg.getString(
				"SignatureReportRendererOASISXMLControl.LabelIncludeVerifier",
				new Object[] {}));
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		cIncludeVerifier.setLayoutData(layoutData);

		return result;
	}

}
