/*
 * Edits a LayoutOptions value through a single column of widgets: a read-only combo of
 * EnumScaleWhen values, an optional "preserve proportions" check box and an AlignmentControl.
 * createControl builds the widgets, basicUpdateView copies the value's scale mode, proportional
 * flag and alignment into them, and basicUpdateModel writes them back. The check box is created
 * only when showScaleProportional is true, so every use of it is guarded by a null check. getValue
 * pulls the widget state into the model before returning it.
 */
package de.obvara.swt.viewer.layout;

import de.obvara.swt.control.AlignmentControl;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.LayoutOptions;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edit direction affecting alignment and scaling.
 * 
 */
public class LayoutOptionsViewer extends Viewer<LayoutOptions> {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer scaleWhen;

	private Button scaleProportional;

	/**
	 * Read by createControl to decide whether scaleProportional is built; when false that field
	 * stays null.
	 */
	private boolean showScaleProportional;

	private AlignmentControl alignment;
	
	public LayoutOptionsViewer(Composite parent, int style) {
		// The flag is handed to the superclass as a construction parameter and comes back in
		// initMemberVariables as params[0]; this constructor always shows the check box.
		super(parent, style, true);
	}

	public LayoutOptionsViewer(Composite parent, int style,
			boolean showScaleProportional) {
		super(parent, style, showScaleProportional);
	}

	@Override
	protected void basicUpdateModel() {		
		super.basicUpdateModel();
		// If nothing is selected, JFace's getFirstElement returns null, so a null scale mode is
		// written to the model.
		IStructuredSelection selection = (IStructuredSelection) scaleWhen
				.getSelection();
		EnumScaleWhen when = (EnumScaleWhen) selection
				.getFirstElement();
		basicGetValue().setScaleWhen(when);
		basicGetValue().setHorizontalAlignment(alignment.getHAlign());
		basicGetValue().setVerticalAlignment(alignment.getVAlign());
		// Without the check box, the value's existing proportional flag is left as it was.
		if (scaleProportional != null) {
			basicGetValue().setScaleProportional(
					scaleProportional.getSelection());
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// With no value, the widgets keep whatever state they already show.
		if (basicGetValue() == null) {
			return;
		}
		scaleWhen.setSelection(new StructuredSelection(basicGetValue()
				.getScaleWhen()));
		if (scaleProportional != null) {
			scaleProportional.setSelection(basicGetValue().isScaleProportional());
		}
		alignment.setAlign(basicGetValue().getHorizontalAlignment(), basicGetValue().getVerticalAlignment());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		// READ_ONLY limits the user to the listed enumeration values.
		Combo c = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		c.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		scaleWhen = new ComboViewer(c);
		EnumerationContentProvider cp = new EnumerationContentProvider();
		// USER is filtered out of the choices, so it cannot be picked in this combo.
		cp.reject(EnumScaleWhen.USER);
		scaleWhen.setContentProvider(cp);
		EnumerationLabelProvider lp = new EnumerationLabelProvider();
		scaleWhen.setLabelProvider(lp);
		scaleWhen.setInput(EnumScaleWhen.META);
		if (showScaleProportional) {
			scaleProportional = new Button(container, SWT.CHECK);
			scaleProportional.setText(Msg.getString("LayoutOptionsViewer.PreserveProportions", new Object[0]));
			GridData data = new GridData(GridData.FILL, SWT.NONE, true, false);
			data.horizontalSpan = 1;
			scaleProportional.setLayoutData(data);
		}
		alignment = new AlignmentControl(container, SWT.NONE);
		return container;
	}

	@Override
	protected LayoutOptions defaultValue() {
		return new LayoutOptions();
	}
	
	@Override
	public LayoutOptions getValue() {
		// Syncing first means callers also get edits that have not yet been pushed into the model.
		updateModel();
		return super.getValue();
	}
	
	@Override
	protected void initMemberVariables(Object... params) {
		super.initMemberVariables(params);
		// A non-Boolean first parameter fails the cast, and a null one fails on unboxing.
		if (params.length > 0) {
			showScaleProportional = (Boolean) params[0];
		}
	}

	/**
	 * Returns the showScaleProportional.
	 * 
	 * @return Returns the showScaleProportional.
	 */
	public boolean isShowScaleProportional() {
		return showScaleProportional;
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// Every child widget follows the viewer's own enabled state; the check box only when it
		// exists.
		alignment.setEnabled(isEnabled());
		scaleWhen.getControl().setEnabled(isEnabled());
		if (scaleProportional != null) {
			scaleProportional.setEnabled(isEnabled());
		}
	}

}
