/*
 * Shows a list of statements as a one-column table above a details area, in a vertical sash.
 * Selecting a row disposes the details area's widgets and builds a new renderer for that
 * statement's detail, with the factory looked up through AspectRendererOutlet, so renderers nest.
 * setContent stores the list, and update feeds it to the table and selects the first entry. That
 * selection fires the listener, which fills the details. A double-click runs the statement's first
 * action, and the context menu lists all its actions. storeState and restoreState save and reapply
 * the table selection.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererOutlet;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.action.IAction;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.assessment.StatementTools;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FlatStatementAspectRenderer extends AspectRenderer implements
		IMenuCustomizer {

	Composite composite;
	private Table table;
	Composite singleStatementComposite;
	private SashForm sashForm;

	private TableViewer tableViewer;

	/**
	 * Must be a List or null; setContent casts it, and update shows an empty table while it is
	 * null.
	 */
	List<?> contentList;
	/**
	 * Converts a List input into the row array; any other input returns null.
	 */
	private IStructuredContentProvider tableContentProvider = new IStructuredContentProvider() {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			} else {
				return null;
			}
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	};
	private ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		// Only column 0 exists, created in createComponent. It needs each row to be an
		// IPresentationSupport or the cast fails; other indexes give an empty string.
		public String getColumnText(Object element, int columnIndex) {
			String result = "";
			if (columnIndex == 0) {
				result = ((IPresentationSupport) element).getLabel();
			}
			return result;
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	};

	@Override
	public void createComponent(IComponent parent) {
		// The parent component must wrap an SWT Composite.
		Composite parentComposite = (Composite) parent.getImpl();

		composite = new Composite(parentComposite, SWT.NONE);
		// The stack layout shows one child at a time, and update makes the sash form the visible
		// one.
		composite.setLayout(new StackLayout());

		singleStatementComposite = new Composite(composite, SWT.NONE);
		singleStatementComposite.setLayout(new FillLayout());

		sashForm = new SashForm(composite, SWT.VERTICAL);
		table = new Table(sashForm, SWT.V_SCROLL | SWT.BORDER);

		final TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setWidth(400);

		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(tableContentProvider);
		tableViewer.setLabelProvider(tableLabelProvider);
		tableViewer.refresh();

		final Composite detailsComposite = new Composite(sashForm, SWT.NONE);
		detailsComposite.setLayout(new FillLayout());
		// The table gets 30 and the details area 70 of every 100 units of height.
		sashForm.setWeights(new int[] { 30, 70 });

		tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// A null selection clears the viewer's selection and passes null to
						// selectDetails, which turns it into an empty-string detail.
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection == null) {
							tableViewer.setSelection(null);
							selectDetails(detailsComposite, null);
							return;
						}
						Object first = selection.getFirstElement();
						// Only IAttributeSupport elements reach selectDetails with a value, yet
						// selectDetails reads a detail only from an IStatement. An element must
						// therefore be both to show more than the empty-string detail.
						if (first instanceof IAttributeSupport) {
							selectDetails(detailsComposite, first);
						} else {
							selectDetails(detailsComposite, null);
						}
					}
				});
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The first element is cast to IStatement. Only the first action is run, with no
				// arguments, and a FunctorException is swallowed, so a failed action leaves no
				// visible trace.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection != null) {
					List<IAction> actions = (List<IAction>) (List) StatementTools.getAllActions((IStatement)selection.getFirstElement());
					if(actions.size() > 0) {
						IAction perform = actions.get(0);
						try {
							perform.perform(FunctorCall.noargs(perform));
						} catch (FunctorException e) {
							// not interesting
						}				
					}
				}				
			}
		});

		
		// This renderer is passed as the IMenuCustomizer, so customizeMenu builds the menu
		// entries.
		SWTStageTools.createDynamicPopupMenu(table, this);

		// setComponent must come before update, because update returns early while getComponent is
		// null.
		setComponent(new SWTComponent(composite));
		update();
	}

	@Override
	public void customizeMenu(Menu menu) {
		
		IStatement selection = getSelection();
		if (selection == null) {
			return;
		}
		// The raw-List cast assumes every element returned is an IAction.
		List<IAction> actions = (List<IAction>) (List) StatementTools.getAllActions(selection);
		Iterator<IAction> it = actions.iterator();
		while (it.hasNext()) {
			IAction action = it.next();
			SWTStageTools.createMenuItem(menu, action);
		}
	}
	
	protected IStatement getSelection() {
		Object first = ((IStructuredSelection) tableViewer.getSelection())
				.getFirstElement();
		if (first instanceof IStatement) {
			return (IStatement) first;
		}
		return null;
	}

	public void restoreState(Object state) {
		// Before createComponent, or after the table is disposed, there is no viewer, so the state
		// is ignored.
		if (table == null || table.isDisposed()) {
			return;
		}
		// Only an ISelection, the type storeState returns, is reapplied.
		if (state instanceof ISelection) {
			tableViewer.setSelection((ISelection) state);
		}
	}

	protected void selectDetails(Composite details, Object element) {
		// A non-statement element leaves the detail as the empty string, and the outlet is then
		// asked for a renderer for that string.
		Object detail = "";
		if (element instanceof IStatement) {
			detail = ((IStatement) element).getDetail();
		}
		// Old detail widgets are disposed first, so widgets from earlier selections do not pile
		// up.
		Control[] children = details.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		// The factory is chosen by the detail value. The detail is passed as the named argument
		// "content", the same key LazyAspectRendererFactory reads.
		AspectRenderer renderer = AspectRendererOutlet.get()
				.lookupRendererFactory(detail).createAspectRenderer(
						Args.createNamed("content", detail));
		renderer.createComponent(new SWTComponent(details));
		// The relayout sizes the newly created child within the FillLayout.
		details.layout();
	}

	public void setContent(Object content) {
		// Non-list content throws a ClassCastException; null is accepted.
		contentList = (List<?>) content;
		update();
	}

	public Object storeState() {
		if (table == null || table.isDisposed()) {
			return null;
		}
		return tableViewer.getSelection();
	}

	protected void update() {
		// Content set before createComponent is kept and shown when createComponent calls update.
		if (getComponent() == null) {
			// not displayed
			return;
		}
		StackLayout stackLayout = ((StackLayout) composite.getLayout());
		stackLayout.topControl = sashForm;

		tableViewer.setInput(contentList);
		// Selecting row 0 fires the selection listener, so the details area shows the first
		// statement's detail straight away.
		if (contentList != null && !contentList.isEmpty()) {
			StructuredSelection selection = new StructuredSelection(contentList
					.get(0));
			tableViewer.setSelection(selection);
		}
	}
}
