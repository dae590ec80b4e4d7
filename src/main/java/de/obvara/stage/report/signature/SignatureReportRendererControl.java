/*
 * SWT argument viewer that adds a detail level combo box to the inherited argument declarations.
 * createControl builds a two-column grid holding a label and a read-only combo filled from the
 * detail-level enumeration. basicUpdateView selects the level read from the args, and
 * basicUpdateModel declares the selected item's id back under the same key. createControl must run
 * before either update method, since both use the combo it creates.
 */
package de.obvara.stage.report.signature;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SignatureReportRendererControl extends
		CommonArgumentDeclarationViewer {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until createControl has run.
	 */
	private ComboViewer cDetailLevel;

	public SignatureReportRendererControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock block)
			throws DeclarationException {
		super.basicUpdateModel(block);
		// Stores the item's id, for example "normal", not its localized label, declared as a
		// String so the factories can map it back through META.
		declare(block, SignatureReportDetailLevel.ARG_DETAILLEVEL, null,
				((EnumItem) ((IStructuredSelection) cDetailLevel.getSelection())
						.getFirstElement()).getId(), String.class);
	}

	@Override
	protected void basicUpdateView(IArgs args) {
		super.basicUpdateView(args);
		// Turns the id stored under the detail level key back into its enumeration item through
		// META and selects that item in the combo.
		cDetailLevel.setSelection(new StructuredSelection(ArgTools.getEnumItem(
				args, SignatureReportDetailLevel.META,
				SignatureReportDetailLevel.ARG_DETAILLEVEL)));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns, so the label sits to the left of the combo.
		GridLayout containerLayout = new GridLayout(2, false);
		SWTTools.configureLayout(containerLayout, false);
		container.setLayout(containerLayout);
		Label l = new Label(container, SWT.NONE);
		l.setText(Msg.getString("SignatureReportRendererControl.LabelDetailLevel")); //$NON-NLS-1$
		// Read-only, so the user can pick only one of the enumeration's items and cannot type free
		// text.
		cDetailLevel = new ComboViewer(container, SWT.READ_ONLY);
		GridData gd = new GridData();
		cDetailLevel.getControl().setLayoutData(gd);
		cDetailLevel.setLabelProvider(new EnumerationLabelProvider());
		cDetailLevel.setContentProvider(new EnumerationContentProvider());
		// Using META as input lets the content provider list every detail level item.
		cDetailLevel.setInput(SignatureReportDetailLevel.META);
		return container;
	}
}
