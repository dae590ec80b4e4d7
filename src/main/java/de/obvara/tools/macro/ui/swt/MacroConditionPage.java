/*
 * Lets the user edit a MacroCondition's three expressions (if, then, else) through three object
 * selectors. createControl must run first, because it builds the selectors that the other methods
 * read. basicUpdateView copies the model's three expressions into the selectors. basicUpdateModel
 * copies them back. Creating and editing expressions is delegated to MacroPage's onExprSelect and
 * onExprEdit.
 */
package de.obvara.tools.macro.ui.swt;

import de.obvara.swt.viewer.common.ObjectTextSelector;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.macro.MacroCondition;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MacroConditionPage extends MacroPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Like cThen and cElse, this is assigned only in createControl, so basicUpdateModel or
	 * basicUpdateView called before the control exists throws NullPointerException.
	 */
	private ObjectTextSelector<IFunctor> cIf;

	private ObjectTextSelector<IFunctor> cThen;

	private ObjectTextSelector<IFunctor> cElse;

	public MacroConditionPage() {
		super();
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The superclass's validation result is passed back unchanged, and the three expressions
		// are written whatever it says.
		IValidationResult vr = super.basicUpdateModel();
		getObject().setIfExpression(cIf.getValue());
		getObject().setThenExpression(cThen.getValue());
		getObject().setElseExpression(cElse.getValue());
		return vr;
	}

	@Override
	protected void basicUpdateView() {
		{
			// Each selector is simply set to whatever the model holds, including null.
			IFunctor functor = getObject().getIfExpression();
			cIf.setValue(functor);
		}
		{
			IFunctor functor = getObject().getThenExpression();
			cThen.setValue(functor);
		}
		{
			IFunctor functor = getObject().getElseExpression();
			cElse.setValue(functor);
		}
	}

	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NULL);
		setControl(page);

		// Two columns put each label in the left cell and its selector in the right cell, so the
		// three rows line up.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);

		{
			Label pLabel = new Label(page, SWT.NONE);
			pLabel.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			pLabel.setText("Wenn: ");//$NON-NLS-1$

			// Selecting calls onExprSelect(true), which creates a new functor and opens its
			// property dialog. Editing works on the existing functor in place through onExprEdit.
			cIf = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroConditionPage.this.onExprEdit(object,
							shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					return MacroConditionPage.this.onExprSelect(true);
				}
			};
			// The selector fills and grabs the spare horizontal space, while its label keeps its
			// natural width.
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cIf.getControl().setLayoutData(data);
		}
		{
			Label pLabel = new Label(page, SWT.NONE);
			pLabel.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			pLabel.setText("Dann: ");//$NON-NLS-1$

			cThen = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroConditionPage.this.onExprEdit(object,
							shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					return MacroConditionPage.this.onExprSelect(true);
				}
			};
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cThen.getControl().setLayoutData(data);
		}
		{
			Label pLabel = new Label(page, SWT.NONE);
			pLabel.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			pLabel.setText("Sonst: ");//$NON-NLS-1$

			cElse = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroConditionPage.this.onExprEdit(object,
							shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					return MacroConditionPage.this.onExprSelect(true);
				}
			};
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cElse.getControl().setLayoutData(data);
		}
	}

	@Override
	public MacroCondition getObject() {
		// The page must be bound to a MacroCondition, otherwise this cast throws
		// ClassCastException.
		return (MacroCondition) super.getObject();
	}

	@Override
	protected boolean pageCommit() {
		// The selector values are pushed into the model before the superclass commits, so the
		// commit sees the current selections even if no model update ran earlier.
		basicUpdateModel();
		return super.pageCommit();
	}
}
