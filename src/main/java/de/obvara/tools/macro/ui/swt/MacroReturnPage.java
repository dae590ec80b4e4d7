/*
 * Edits the value expression of a MacroReturn with a single object selector next to a label.
 * createControl builds the selector. basicUpdateView and basicUpdateModel copy the expression
 * between selector and model. pageCommit writes it back before the superclass commits.
 */
package de.obvara.tools.macro.ui.swt;

import de.obvara.swt.viewer.common.ObjectTextSelector;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.macro.MacroReturn;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MacroReturnPage extends MacroPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set only in createControl; the update methods need it to exist.
	 */
	private ObjectTextSelector<IFunctor> cValue;

	public MacroReturnPage() {
		super();
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult vr = super.basicUpdateModel();
		// The expression is stored even when the superclass's validation result reports problems,
		// and that result is returned as is.
		getObject().setValueExpression(cValue.getValue());
		return vr;
	}

	@Override
	protected void basicUpdateView() {
		{
			IFunctor functor = getObject().getValueExpression();
			cValue.setValue(functor);
		}
	}

	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NULL);
		setControl(page);

		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);

		{
			Label pLabel = new Label(page, SWT.NONE);
			pLabel.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			pLabel.setText("Result: ");

			cValue = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroReturnPage.this.onExprEdit(object, shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					// Unlike the other pages, this passes false to onExprCreate. The dialog step
					// in onExprSelect still uses true.
					return MacroReturnPage.this.onExprSelect(false);
				}
			};
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cValue.getControl().setLayoutData(data);
		}
	}

	@Override
	public MacroReturn getObject() {
		// Throws ClassCastException unless the page's object is a MacroReturn.
		return (MacroReturn) super.getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Ensures the shown value reaches the MacroReturn before the superclass commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}
}
