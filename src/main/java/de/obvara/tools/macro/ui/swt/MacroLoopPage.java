/*
 * Edits a MacroLoop's init, while and do expressions through three object selectors laid out as
 * label/selector rows in a two-column grid. Values move between model and widgets only through
 * basicUpdateView (model to selectors) and basicUpdateModel (selectors to model). createControl
 * has to build the selectors before either method is called. Expression creation and editing come
 * from MacroPage.
 */
package de.obvara.tools.macro.ui.swt;

import de.obvara.swt.viewer.common.ObjectTextSelector;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.macro.MacroLoop;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MacroLoopPage extends MacroPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * cWhile and cDo, like this field, are null until createControl runs.
	 */
	private ObjectTextSelector<IFunctor> cInit;

	private ObjectTextSelector<IFunctor> cWhile;

	private ObjectTextSelector<IFunctor> cDo;

	public MacroLoopPage() {
		super();
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// Whatever validation result the superclass returns is handed back unchanged, and the
		// setters run even when it reports problems.
		IValidationResult vr = super.basicUpdateModel();
		getObject().setInitExpression(cInit.getValue());
		getObject().setWhileExpression(cWhile.getValue());
		getObject().setDoExpression(cDo.getValue());
		return vr;
	}

	@Override
	protected void basicUpdateView() {
		{
			// Null expressions are passed straight to the selectors, which then show no value.
			IFunctor functor = getObject().getInitExpression();
			cInit.setValue(functor);
		}
		{
			IFunctor functor = getObject().getWhileExpression();
			cWhile.setValue(functor);
		}
		{
			IFunctor functor = getObject().getDoExpression();
			cDo.setValue(functor);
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
			pLabel.setText("Init: ");

			// onSelect asks onExprSelect(true) for a newly created and edited functor. onEdit
			// reopens the property dialog for the functor already selected.
			cInit = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroLoopPage.this.onExprEdit(object, shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					return MacroLoopPage.this.onExprSelect(true);
				}
			};
			// Only the selector column grabs extra width; labels stay at their preferred size.
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cInit.getControl().setLayoutData(data);
		}
		{
			Label pLabel = new Label(page, SWT.NONE);
			pLabel.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			pLabel.setText("While: ");

			cWhile = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroLoopPage.this.onExprEdit(object, shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					return MacroLoopPage.this.onExprSelect(true);
				}
			};
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cWhile.getControl().setLayoutData(data);
		}
		{
			Label pLabel = new Label(page, SWT.NONE);
			pLabel.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			pLabel.setText("Do: ");

			cDo = new ObjectTextSelector<IFunctor>(page, SWT.NONE, 7) {
				@Override
				protected IFunctor onEdit(IFunctor object, boolean shouldCreate) {
					return MacroLoopPage.this.onExprEdit(object, shouldCreate);
				}

				@Override
				protected IFunctor onSelect() {
					return MacroLoopPage.this.onExprSelect(true);
				}
			};
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cDo.getControl().setLayoutData(data);
		}
	}

	@Override
	public MacroLoop getObject() {
		// Throws ClassCastException if the page's object is not a MacroLoop.
		return (MacroLoop) super.getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Copies the selectors into the loop first, so the superclass commits the values currently
		// shown.
		basicUpdateModel();
		return super.pageCommit();
	}
}
