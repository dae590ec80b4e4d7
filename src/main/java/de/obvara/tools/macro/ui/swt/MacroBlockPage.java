/*
 * Edits the three ordered expression lists of a MacroBlock (its block, error and finally
 * expressions), each in its own tab holding an ObjectListViewer. Each viewer is bound to one of
 * three relation handler fields. A handler reads its list into an array and passes insert and
 * remove on to the matching add and remove methods of the block. The up and down actions of each
 * viewer reorder the list by removing the selected expression and adding it back one index away.
 * The viewers are created in createControl, so basicUpdateView needs that to have run first.
 */
package de.obvara.tools.macro.ui.swt;

import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.macro.MacroBlock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class MacroBlockPage extends MacroPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ObjectListViewer cBlockSteps;

	private ObjectListViewer cErrorSteps;

	private ObjectListViewer cFinallySteps;

	/**
	 * Serves the block expressions to cBlockSteps. get copies the list into a new array, so the
	 * viewer never holds the block's own list. update returns the new value and leaves the block
	 * unchanged.
	 */
	private final IRelationHandler providerBlockSteps = new RelationHandlerAdapter() {
		@SuppressWarnings("unchecked")
		public Object[] get(Object element) {
			final MacroBlock block = (MacroBlock) element;
			final List<Object> result = new ArrayList<Object>();
			for (final IFunctor f : block.getBlockExpressions()) {
				result.add(f);
			}
			return result.toArray();
		}

		public Object insert(Object parent, Object object) {
			((MacroBlock) parent).addBlockExpression((IFunctor) object);
			return object;
		}

		public Object remove(Object parent, Object object) {
			((MacroBlock) parent).removeBlockExpression((IFunctor) object);
			return object;
		}

		public Object update(Object parent, Object object, Object newValue) {
			return newValue;
		}
	};

	/**
	 * Same contract as providerBlockSteps, applied to the error expressions behind cErrorSteps.
	 */
	private final IRelationHandler providerErrorSteps = new RelationHandlerAdapter() {
		@SuppressWarnings("unchecked")
		public Object[] get(Object element) {
			final MacroBlock block = (MacroBlock) element;
			final List<Object> result = new ArrayList<Object>();
			for (final IFunctor f : block.getErrorExpressions()) {
				result.add(f);
			}
			return result.toArray();
		}

		public Object insert(Object parent, Object object) {
			((MacroBlock) parent).addErrorExpression((IFunctor) object);
			return object;
		}

		public Object remove(Object parent, Object object) {
			((MacroBlock) parent).removeErrorExpression((IFunctor) object);
			return object;
		}

		public Object update(Object parent, Object object, Object newValue) {
			return newValue;
		}
	};

	/**
	 * Same contract again, for the finally expressions behind cFinallySteps.
	 */
	private final IRelationHandler providerFinallySteps = new RelationHandlerAdapter() {
		@SuppressWarnings("unchecked")
		public Object[] get(Object element) {
			final MacroBlock block = (MacroBlock) element;
			final List<Object> result = new ArrayList<Object>();
			for (final IFunctor f : block.getFinallyExpressions()) {
				result.add(f);
			}
			return result.toArray();
		}

		public Object insert(Object parent, Object object) {
			((MacroBlock) parent).addFinallyExpression((IFunctor) object);
			return object;
		}

		public Object remove(Object parent, Object object) {
			((MacroBlock) parent)
					.removeFinallyExpression((IFunctor) object);
			return object;
		}

		public Object update(Object parent, Object object, Object newValue) {
			return newValue;
		}
	};

	public MacroBlockPage() {
	}

	@Override
	protected void basicUpdateView() {
		// All three viewers receive the same block. The get method of the provider bound to each
		// one casts it and returns one of its three lists.
		cBlockSteps.setValue(getObject());
		cErrorSteps.setValue(getObject());
		cFinallySteps.setValue(getObject());
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridData gridData;
		final GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The width hint of 500 pixels is the preferred width of the page's composite.
		gridData.widthHint = 500;
		composite.setLayoutData(gridData);
		final TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(gridData);
		final Composite composite3 = new Composite(tabFolder, SWT.NONE);
		composite3.setLayout(new GridLayout(1, false));
		cBlockSteps = new ObjectListViewer(composite3, SWT.NONE, 15) {

			@Override
			protected Object elementCreate() {
				// Creating and editing go to onExprCreate and onExprEdit, the same calls in all
				// three tabs; only the list that is read and reordered differs.
				return onExprCreate(true);
			}

			@Override
			protected void elementDown() {
				final IFunctor f = (IFunctor) getSingleSelection();
				final List<IFunctor> exprList = MacroBlockPage.this.getObject().getBlockExpressions();
				// indexOf finds the first equal element, and returns -1 when the selection is
				// absent from the list.
				final int index = exprList.indexOf(f);
				// Moving down needs a successor. With [a, b, c] and b selected, index 1 < 2, so b
				// is removed, giving [a, c], and added at 2, giving [a, c, b]. Selecting c at
				// index 2, or an absent selection at -1, leaves the list as it is.
				if (index >= 0 && index < exprList.size() - 1) {
					// Removing first shifts later elements left, so index + 1 is the slot just
					// after the old successor.
					MacroBlockPage.this.getObject().removeBlockExpression(f);
					MacroBlockPage.this.getObject().addBlockExpression(index + 1, f);
					// The moved expression is reselected, then updateView runs so the viewer can
					// pick up the new order.
					setSingleSelection(f);
					updateView();
				}
			}

			@Override
			protected Object elementEdit(Object e, boolean fromButton) {
				return onExprEdit((IFunctor) e, fromButton);
			}

			@Override
			protected void elementUp() {
				final IFunctor f = (IFunctor) getSingleSelection();
				final List<IFunctor> exprList = MacroBlockPage.this.getObject().getBlockExpressions();
				final int index = exprList.indexOf(f);
				// Moving up needs a predecessor. With [a, b, c] and b selected, index 1 > 0, so b
				// is removed, giving [a, c], and added at 0, giving [b, a, c]. Selecting a at
				// index 0, or an absent selection at -1, changes nothing.
				if (index > 0 && index <= exprList.size() - 1) {
					MacroBlockPage.this.getObject().removeBlockExpression(f);
					MacroBlockPage.this.getObject().addBlockExpression(index - 1, f);
					setSingleSelection(f);
					updateView();
				}
			}
		};
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cBlockSteps.getControl().setLayoutData(gridData);
		cBlockSteps.setRelationProvider(providerBlockSteps);
		cBlockSteps.addColumnText("Label", "label", 300,
				SWT.NONE);
		final TabItem tabItem3 = new TabItem(tabFolder, SWT.NONE);
		tabItem3.setControl(composite3);
		tabItem3.setText("Ablauf");
		tabItem3.setToolTipText("");
		// The first tab, holding the block expressions, is the one selected when the page opens.
		tabFolder.setSelection(tabItem3);
		final Composite composite4 = new Composite(tabFolder, SWT.NONE);
		composite4.setLayout(new GridLayout(1, false));
		// The error tab repeats the block tab's viewer, using getErrorExpressions and the error
		// add and remove methods in place of the block ones.
		cErrorSteps = new ObjectListViewer(composite4, SWT.NONE, 15) {

			@Override
			protected Object elementCreate() {
				return onExprCreate(true);
			}

			@Override
			protected void elementDown() {
				final IFunctor f = (IFunctor) getSingleSelection();
				final List<IFunctor> exprList = MacroBlockPage.this.getObject().getErrorExpressions();
				final int index = exprList.indexOf(f);
				if (index >= 0 && index < exprList.size() - 1) {
					MacroBlockPage.this.getObject().removeErrorExpression(f);
					MacroBlockPage.this.getObject().addErrorExpression(index + 1, f);
					setSingleSelection(f);
					updateView();
				}
			}

			@Override
			protected Object elementEdit(Object e, boolean fromButton) {
				return onExprEdit((IFunctor) e, fromButton);
			}

			@Override
			protected void elementUp() {
				final IFunctor f = (IFunctor) getSingleSelection();
				final List<IFunctor> exprList = MacroBlockPage.this.getObject().getErrorExpressions();
				final int index = exprList.indexOf(f);
				if (index > 0 && index <= exprList.size() - 1) {
					MacroBlockPage.this.getObject().removeErrorExpression(f);
					MacroBlockPage.this.getObject().addErrorExpression(index - 1, f);
					setSingleSelection(f);
					updateView();
				}
			}
		};
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cErrorSteps.getControl().setLayoutData(gridData);
		cErrorSteps.setRelationProvider(providerErrorSteps);
		cErrorSteps.addColumnText("Label", "label", 300,
				SWT.NONE);
		final TabItem tabItem4 = new TabItem(tabFolder, SWT.NONE);
		tabItem4.setControl(composite4);
		tabItem4.setText("Fehler");
		tabItem4.setToolTipText("");
		final Composite composite5 = new Composite(tabFolder, SWT.NONE);
		composite5.setLayout(new GridLayout(1, false));
		// The finally tab repeats the same pattern over getFinallyExpressions and the finally add
		// and remove methods.
		cFinallySteps = new ObjectListViewer(composite5, SWT.NONE, 15) {

			@Override
			protected Object elementCreate() {
				return onExprCreate(true);
			}

			@Override
			protected void elementDown() {
				final IFunctor f = (IFunctor) getSingleSelection();
				final List<IFunctor> exprList = MacroBlockPage.this.getObject().getFinallyExpressions();
				final int index = exprList.indexOf(f);
				if (index >= 0 && index < exprList.size() - 1) {
					MacroBlockPage.this.getObject().removeFinallyExpression(f);
					MacroBlockPage.this.getObject().addFinallyExpression(index + 1, f);
					setSingleSelection(f);
					updateView();
				}
			}

			@Override
			protected Object elementEdit(Object e, boolean fromButton) {
				return onExprEdit((IFunctor) e, fromButton);
			}

			@Override
			protected void elementUp() {
				final IFunctor f = (IFunctor) getSingleSelection();
				final List<IFunctor> exprList = MacroBlockPage.this.getObject().getFinallyExpressions();
				final int index = exprList.indexOf(f);
				if (index > 0 && index <= exprList.size() - 1) {
					MacroBlockPage.this.getObject().removeFinallyExpression(f);
					MacroBlockPage.this.getObject().addFinallyExpression(index - 1, f);
					setSingleSelection(f);
					updateView();
				}
			}

		};
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cFinallySteps.getControl().setLayoutData(gridData);
		cFinallySteps.setRelationProvider(providerFinallySteps);
		cFinallySteps.addColumnText("Label", "label", 300,
				SWT.NONE);
		final TabItem tabItem5 = new TabItem(tabFolder, SWT.NONE);
		tabItem5.setControl(composite5);
		tabItem5.setText("Finally");
		tabItem5.setToolTipText("");
	}

	@Override
	public MacroBlock getObject() {
		return (MacroBlock) super.getObject();
	}
}
