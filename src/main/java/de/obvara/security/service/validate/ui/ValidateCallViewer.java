/*
 * Edits the arguments of a validation call in a three-column grid: a nullable report-renderer
 * drop-down with a "..." details button, then the revocation-info depth and revocation-info type
 * enums. basicUpdateView copies the incoming args into the widgets, and basicUpdateModel writes
 * them back into a declaration block. Changing the renderer swaps the renderer args held in the
 * viewer's value. The outgoing renderer's args are stored per factory through
 * registerDependentObject, so selecting that factory again brings them back. The revocation type
 * control is enabled only while the depth is not NONE.
 */
package de.obvara.security.service.validate.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.report.base.ReportEnvironment;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ValidateCallViewer extends CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Offers the renderer factories that the report environment registers for IVSSignedDocument;
	 * null means no renderer.
	 */
	private ObjectDropDownSelector<IFactory<?>> cReportRenderer;

	private Button cReportRendererDetails;

	private EnumViewer<RevocationInfoDepth> cIncludeRevocationInfo;

	private EnumViewer<RevocationInfoType> cRevocationInfoType;

	public ValidateCallViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	public ValidateCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	public ValidateCallViewer(Control control) {
		super(control);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock block) throws DeclarationException {
		super.basicUpdateModel(block);
		InstanceSpec reportRenderer = InstanceSpec.get(getValueAsArgs(), "renderer", Object.class, null); //$NON-NLS-1$
		if (reportRenderer != null && reportRenderer.getFactory() != null) {
			declare(block, "renderer.factory", reportRenderer.getFactory()); //$NON-NLS-1$
			declare(block, "renderer.args", reportRenderer.getArgs()); //$NON-NLS-1$
		} else {
			declare(block, "renderer", UNDEFINED); //$NON-NLS-1$
		}
		declare(block, "includeRevocationInfo", cIncludeRevocationInfo.getValue().getId()); //$NON-NLS-1$
		declare(block, "revocationInfoType", cRevocationInfoType.getValue().getId()); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView(IArgs args) {
		super.basicUpdateView(args);
		IFactory<?> factory = null;
		InstanceSpec reportRenderer = InstanceSpec.get(args, "renderer", Object.class, InstanceSpec.EMPTY_SPEC); //$NON-NLS-1$
		try {
			factory = reportRenderer.getRealFactory();
		} catch (ObjectCreationException e) {
		}
		cReportRenderer.setValue(factory);
		cIncludeRevocationInfo.setValue(AdESSignerTools.getRevocationInfoDepth(args));
		cRevocationInfoType.setValue(AdESSignerTools.getRevocationInfoType(args));
		updateEnablement();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite pControl = new Composite(parent, SWT.NONE);
		GridLayout fLayout = new GridLayout(3, false);
		SWTTools.configureLayout(fLayout, false);
		pControl.setLayout(fLayout);
		{
			Label lbl = new Label(pControl, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			lbl.setText(Msg.getString("ValidateCallViewer.LabelReportRenderer")); //$NON-NLS-1$
		}
		{
			cReportRenderer = new ObjectDropDownSelector<IFactory<?>>(pControl);
			cReportRenderer.setNullable(true);
			cReportRenderer.setValues(getReportRendererFactories());
			cReportRenderer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			cReportRenderer.addValueChangedListener(event -> onReportRendererSelected());
		}
		{
			cReportRendererDetails = new Button(pControl, SWT.PUSH);
			GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			cReportRendererDetails.setLayoutData(layoutData);
			cReportRendererDetails.setText("..."); //$NON-NLS-1$
			cReportRendererDetails.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					onReportRendererDetails();
				}
			});
		}

		{
			Label lbl = new Label(pControl, SWT.NONE);
			lbl.setText(Msg.getString("ValidateCallViewer.IncludeRevocationInfo")); //$NON-NLS-1$
		}
		{
			cIncludeRevocationInfo = new EnumViewer<>(pControl);
			cIncludeRevocationInfo.setEnumMeta(RevocationInfoDepth.META);
			GridData layoutData = new GridData(SWT.LEFT, SWT.NONE, true, false);
			layoutData.horizontalSpan = 2;
			cIncludeRevocationInfo.getControl().setLayoutData(layoutData);
			cIncludeRevocationInfo.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent event) {
					updateRevocationInfoType();
				}
			});
		}

		{
			Label lbl = new Label(pControl, SWT.NONE);
			lbl.setText(Msg.getString("ValidateCallViewer.RevocationInfoType")); //$NON-NLS-1$
		}
		{
			cRevocationInfoType = new EnumViewer<>(pControl);
			cRevocationInfoType.setEnumMeta(RevocationInfoType.META);
			GridData layoutData = new GridData(SWT.LEFT, SWT.NONE, true, false);
			layoutData.horizontalSpan = 2;
			cRevocationInfoType.getControl().setLayoutData(layoutData);
		}

		return pControl;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the array returned from the environment.
	 */
	private List<IFactory<?>> getReportRendererFactories() {
		return Arrays.asList(ReportEnvironment.get()
				.getReportRendererFactories(IVSSignedDocument.class));
	}

	/**
	 * Shows a properties dialog for the renderer spec stored in the current value. It does nothing
	 * when no renderer or factory is set, which matches the button being disabled in that case.
	 */
	protected void onReportRendererDetails() {
		InstanceSpec reportRenderer = InstanceSpec.get(getValueAsArgs(), "renderer", Object.class, null); //$NON-NLS-1$
		if (reportRenderer == null || reportRenderer.getFactory() == null) {
			return;
		}
		PropertiesTools.showProperties(null, new ProcessorCallInstanceSpec(reportRenderer),
				Msg.getString("ValidateCallViewer.LabelReportRendererDetails")); //$NON-NLS-1$
	}

	/**
	 * Without a current value there are no args to update, so the selection is ignored.
	 */
	protected void onReportRendererSelected() {
		Object value = basicGetValue();
		if (value == null) {
			return;
		}
		InstanceSpec reportRenderer = InstanceSpec.getOrCreate(getValueAsArgs(), "renderer", Object.class); //$NON-NLS-1$
		// If the old factory cannot be resolved, its args are not saved, but the switch still goes
		// ahead.
		try {
			// remember the settings of the previously selected renderer
			registerDependentObject(reportRenderer.getRealFactory(), reportRenderer.getArgs().copy());
		} catch (ObjectCreationException e) {
		}
		IFactory<?> factory = cReportRenderer.getValue();
		// For example, select A, set x=1, then switch to B: {x=1} is saved under A and B starts
		// empty. Switching back to A restores x=1.
		IArgs args = (IArgs) lookupDependentObject(factory);
		if (args == null) {
			args = Args.create();
		}
		reportRenderer.setFactory(factory);
		// Clearing before putAll replaces the args, so keys from the previous renderer do not
		// carry over to the new one.
		reportRenderer.getArgs().clear();
		ArgTools.putAll(reportRenderer.getArgs(), args);
		updateEnablement();
	}

	@Override
	protected void updateEnablement() {
		cReportRendererDetails.setEnabled(cReportRenderer.getValue() != null);
		updateRevocationInfoType();
	}

	/**
	 * Revocation info type has no meaning when no revocation info is included. This is also called
	 * from the depth viewer's change listener.
	 */
	protected void updateRevocationInfoType() {
		if (RevocationInfoDepth.NONE == cIncludeRevocationInfo.getValue()) {
			cRevocationInfoType.setEnabled(false);
		} else {
			cRevocationInfoType.setEnabled(true);
		}
	}

}
