/*
 * Shows the statement tree of the document behind the current subject: a collapsible filter bar, a
 * tree of statements, and a text pane for the clicked statement. updateView resolves the document,
 * feeds the root statement's children to the tree and to the sub-set combo, and selects the first
 * sub-set; the combo listener turns that into the selected statement. The tree filter shows a
 * statement only when its severity reaches the threshold and it lies under the selected statement,
 * so both setters refresh the tree. Expanded nodes are kept per document in a
 * StatementListViewerState attribute, written by storeState and read by restoreState.
 */
package com.rentatix.instrument.assessment;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.application.ui.swt.SWTSelectionTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.assessment.AssessmentTools;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.assessment.Statement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class StatementListViewer extends DetailViewer implements
		IMenuCustomizer {

	public static final String ICON_NAME = "icons/statement_list";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which each statement document keeps its StatementListViewerState; see getState.
	 */
	private Attribute ATTR_STATEMENTLISTSTATE = new Attribute(
			"statementListState");

	private Composite control;

	private Text detailDescription;

	/**
	 * Severity threshold read by the tree filter on each refresh; it starts at the same value the
	 * Show All button sets.
	 */
	private StatementSeverity filter = StatementSeverity.UNDERCONSTRUCTION;

	private Label headerLabel;

	private IStructuredContentProvider selectContentProvider = new IStructuredContentProvider() {

		public void dispose() {
			// nothing to do
		}

		// The input is the Object[] that updateView also gives the tree, so the array is returned
		// as it is.
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}
	};

	/**
	 * Sub-set chosen in the combo; only this statement and its descendants appear in the tree. It
	 * is null until the combo selects something, and it is cleared when the subject resolves to
	 * another document.
	 */
	private IStatement selectedStatement;

	private ViewerFilter selectionContentFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (getFilter() == null) {
				return true;
			}
			Statement statement = (Statement) element;
			return true;
		}
	};

	private Combo selectionControl;

	private ComboViewer selectionViewer;

	private ViewerFilter treeContentFilter = new ViewerFilter() {
		/**
		 * Answer if aChild is a child of the given parent.
		 * 
		 * @param aChild
		 * @param parent
		 * @return True if aChild is child of parent.
		 */
		private boolean isChildOf(IStatement aChild, IStatement parent) {
			// Walks up the parent chain of aChild: true when aChild is parent itself or any
			// ancestor of aChild equals parent. Example: for the chain C, B, A and parent A, C
			// fails both direct checks, then the call recurses on B, whose parent is A. A null
			// parent, as when no sub-set is selected, rejects everything.
			if (parent == null)
				return false;
			if (aChild.equals(parent))
				return true;
			if (parent.equals(aChild.getParent()))
				return true;
			if (aChild.getParent() != null)
				return isChildOf(aChild.getParent(), parent);

			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers
		 * .Viewer, java.lang.Object, java.lang.Object)
		 */
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// With no threshold every element passes, which also skips the sub-set restriction.
			if (getFilter() == null) {
				return true;
			}
			// Example: with roots A and B and A selected, A passes as the selected statement, B
			// fails, and A's children pass because their parent is A.
			IStatement statement = (IStatement) element;
			// A statement passes the severity gate when its severity compares at or above the
			// threshold. A tree viewer filters level by level, so a parent that fails hides its
			// whole subtree.
			boolean show = statement.getSeverity().compareTo(getFilter()) >= 0;
			// further restrict element visibility by selection
			return show && isChildOf(statement, getSelectedStatement());
		}
	};

	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {

		private Object[] rootNode;

		public void dispose() {
			if (rootNode != null) {
			}
			rootNode = null;
		}

		// A statement with a null child list is treated as a leaf and gets an empty array rather
		// than null.
		public Object[] getChildren(Object parentElement) {
			IStatement statement = (IStatement) parentElement;
			if (statement.getChildren() == null) {
				return new Object[0];
			}
			return statement.getChildren().toArray();
		}

		// The top level is the array passed to setInput, which holds the root statement's children
		// and not the root itself.
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}

		public Object getParent(Object element) {
			if (element instanceof IStatement) {
				return ((IStatement) element).getParent();
			}
			return null;
		}

		// Agrees with getChildren: both null and empty child lists mean there is no expand arrow.
		public boolean hasChildren(Object element) {
			IStatement statement = (IStatement) element;
			return statement.getChildren() != null
					&& !statement.getChildren().isEmpty();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (rootNode != null) {
			}
			rootNode = (Object[]) newInput;
		}
	};

	private Tree treeControl;

	private ILabelProvider treeLabelProvider;

	private TreeViewer treeViewer;

	private IWidgetItem toolbarWidget;

	public StatementListViewer(IFactory factory) {
		super(factory);
	}

	@Override
	public void createComponent(IComponent parent) {
		// The parent component must wrap an SWT Composite; any other implementation fails this
		// cast.
		final Composite parent1 = (Composite) parent.getImpl();

		// The label provider is made first because createFilters, reached through
		// createSidebarToolbar, hands it to the sub-set combo, and createList hands it to the
		// tree.
		treeLabelProvider = new PresentationLabelProvider(parent1.getDisplay());
		Composite container = new Composite(parent1, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		container.setLayoutData(layoutData);

		// The toolbar and the filter group come before the sash, so they sit above it in the
		// one-column grid; this call also creates the combo viewer that updateView fills.
		createSidebarToolbar(container, true);

		SashForm sash = new SashForm(container, SWT.VERTICAL);
		GridData sashLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashLayoutData.horizontalIndent = 0;
		sashLayoutData.verticalIndent = 0;
		sash.setLayoutData(sashLayoutData);

		// The list is created before the detail pane because the sash weights follow child order:
		// 75 for the tree and 25 for the description text.
		createList(sash);
		createDetailControl(sash);
		sash.setWeights(new int[] { 75, 25 });
		// All widgets exist now, so updateView fills the tree for the current subject instead of
		// returning early.
		updateView();
	}

	private void createDetailControl(SashForm sash) {
		Composite container = new Composite(sash, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		container.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		container.setLayoutData(layoutData);
		// Multi-line wrapping text that the tree's mouse handler fills with the clicked
		// statement's description and clears on a click outside any item.
		detailDescription = new Text(container, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		detailDescription.setLayoutData(gd);
	}

	/**
	 * Fills the two-column filter group with two label and control rows: the severity buttons,
	 * then the sub-set combo.
	 */
	private void createFilters(Composite group) {

		Label severityLabel = new Label(group, SWT.NONE);
		severityLabel.setText(Msg.getString("StatementListViewer.Severity"));

		Composite comp = new Composite(group, SWT.NONE);
		FillLayout layout = new FillLayout(SWT.HORIZONTAL);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		comp.setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.verticalAlignment = GridData.BEGINNING;
		layoutData.horizontalAlignment = GridData.BEGINNING;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.grabExcessHorizontalSpace = false;

		Button buttonShowAll = new Button(comp, SWT.NONE);
		buttonShowAll.setImage(SWTTools.getImage("icons/showall", getClass(),
				getClass().getClassLoader(), EnumIconSize.SMALL, group
						.getDisplay(), true));
		buttonShowAll.setToolTipText(Msg
				.getString("StatementListViewer.TipShowAll"));
		// Each button only moves the severity threshold; setFilter ignores a click that repeats
		// the current value.
		buttonShowAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilter(StatementSeverity.UNDERCONSTRUCTION);
			}
		});
		Button buttonShowInfo = new Button(comp, SWT.NONE);
		buttonShowInfo.setImage(SWTTools.getImage("icons/showinfo", getClass(),
				getClass().getClassLoader(), EnumIconSize.SMALL, group
						.getDisplay(), true));
		buttonShowInfo.setToolTipText(Msg
				.getString("StatementListViewer.TipShowInfo"));
		buttonShowInfo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilter(StatementSeverity.INFORMATION);
			}
		});
		Button buttonShowWarning = new Button(comp, SWT.NONE);
		buttonShowWarning.setImage(SWTTools.getImage("icons/showwarning",
				getClass(), getClass().getClassLoader(), EnumIconSize.SMALL,
				group.getDisplay(), true));
		buttonShowWarning.setToolTipText(Msg
				.getString("StatementListViewer.TipShowWarning"));
		buttonShowWarning.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilter(StatementSeverity.WARNING);
			}
		});
		Button buttonShowError = new Button(comp, SWT.NONE);
		buttonShowError.setImage(SWTTools.getImage("icons/showerror",
				getClass(), getClass().getClassLoader(), EnumIconSize.SMALL,
				group.getDisplay(), true));
		buttonShowError.setToolTipText(Msg
				.getString("StatementListViewer.TipShowError"));
		buttonShowError.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilter(StatementSeverity.ERROR);
			}
		});
		Label selectionLabel = new Label(group, SWT.NONE);
		selectionLabel.setText(Msg
				.getString("StatementListViewer.SubSets"));
		// Read-only combo that lists the root statement's children; choosing one narrows the tree
		// to that sub-set.
		selectionControl = new Combo(group, SWT.READ_ONLY);
		selectionViewer = new ComboViewer(selectionControl);
		selectionViewer.setContentProvider(selectContentProvider);
		selectionViewer.setLabelProvider(treeLabelProvider);
		selectionViewer.addFilter(selectionContentFilter);
		selectionViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// The cast assumes a StructuredSelection; an empty selection gives a null
						// first element, which the instanceof check ignores.
						Object elem = ((StructuredSelection) event
								.getSelection()).getFirstElement();
						if (elem instanceof IStatement) {
							// Setting the selected statement refreshes the tree, so picking a
							// sub-set filters it again at once.
							setSelectedStatement((IStatement) elem);
							selectionControl.layout();
						}
					}
				});

	}

	private void createHeader(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		container.setLayoutData(layoutData);

		headerLabel = new Label(container, SWT.NONE);
		headerLabel.setLayoutData(layoutData);
		// This text stays until updateView finds a statement and replaces it with that statement's
		// label.
		headerLabel.setText(Msg
				.getString("StatementListViewer.NoAssessmentYet"));
	}

	/**
	 * Builds the list area, made of the header, the statement tree and its viewer, and registers
	 * this composite as the viewer's component.
	 */
	private void createList(Object parent) {
		control = new Composite((Composite) parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		control.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		control.setLayoutData(layoutData);

		createHeader(control);

		treeControl = new Tree(control, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeControl.setLayoutData(gd);
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Hit-tests the click point; a click on blank space clears both the tree selection
				// and the description.
				TreeItem aItem = treeControl.getItem(new Point(e.x, e.y));
				if (aItem == null) {
					treeViewer.setSelection(null);
					detailDescription.setText("");
				} else {
					IStatement stmt = (IStatement) aItem.getData();
					String toShow;
					// Statements with presentation support show their description; others fall
					// back to their string form.
					if (stmt instanceof IPresentationSupport) {
						toShow = ((IPresentationSupport) stmt).getDescription();
					} else {
						toShow = String.valueOf(stmt);
					}
					// A null child list counts as a leaf, as in the content provider; a leaf
					// error statement that is fixed gets the "fixed" prefix.
					if ((stmt.getChildren() == null || stmt.getChildren().isEmpty())
							&& stmt.getSeverity().isError() && stmt.isFixed()) {
						toShow = Msg.getString("StatementListViewer.Fixed")
								+ " " + toShow;
					}
					detailDescription.setText(toShow);

				}
			}
		});
		// The GridData object is already attached to the tree, so these indents still apply at the
		// next layout.
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;

		treeViewer = new TreeViewer(treeControl);
		treeViewer.setLabelProvider(treeLabelProvider);
		treeViewer.setContentProvider(treeContentProvider);
		// The filter reads the threshold and the selected statement at each refresh, so both
		// setters only need to refresh the viewer.
		treeViewer.addFilter(treeContentFilter);

		control.pack();

		// The popup menu takes this viewer as its menu customizer, so customizeMenu fills it with
		// contributions for the tree selection.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
		setComponent(new SWTComponent(control));
	}

	/**
	 * Adds a right-aligned toolbar row and, when filters is true, a two-column filter group below
	 * it in the caller's grid.
	 */
	public void createSidebarToolbar(Composite parent, boolean filters) {

		Composite comp = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout(SWT.HORIZONTAL);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		comp.setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.verticalAlignment = GridData.BEGINNING;
		layoutData.horizontalAlignment = GridData.END;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.grabExcessHorizontalSpace = true;
		comp.setLayoutData(layoutData);
		createToolbar(comp);

		if (!filters) {
			return;
		}

		PGroup group = new PGroup(parent, SWT.SMOOTH);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		SWTTools.configureLayout(groupLayout, false);
		groupLayout.marginLeft = 5;
		group.setLayout(groupLayout);
		GridData layoutGroupData = new GridData();
		layoutGroupData.verticalAlignment = GridData.BEGINNING;
		layoutGroupData.horizontalAlignment = GridData.FILL;
		layoutGroupData.grabExcessVerticalSpace = false;
		layoutGroupData.grabExcessHorizontalSpace = false;
		group.setLayoutData(layoutGroupData);
		group.setStrategy(new FormGroupStrategy());
		group.setText("Filter");
		group.setTogglePosition(SWT.LEFT);
		group.setToggleRenderer(new TwisteToggleRenderer());
		createFilters(group);
		// The group is collapsed only after its contents have been built.
		group.setExpanded(false);
	}

	/**
	 * Create the toolbar for this instrument.
	 * 
	 * @param toolbar
	 */
	private void createToolbar(final Composite toolbar) {
		// Toolbar contributions are built for this viewer with no selection; touchAll runs here
		// and again on every updateView.
		toolbarWidget = WidgetContributionTools.customizeToolbar(toolbar, this,
				null);
		toolbarWidget.touchAll();
	}

	public void customizeMenu(Menu menu) {
		// Passes the tree's current selection, so contributed entries can act on the highlighted
		// statements.
		WidgetContributionTools.customizeMenu(menu, this, getSelection());
	}

	@Override
	public StatementListViewerFactory getFactory() {
		// The cast holds when StatementListViewerFactory made this viewer, because that factory
		// passes itself to the constructor.
		return (StatementListViewerFactory) super.getFactory();
	}

	public StatementSeverity getFilter() {
		return filter;
	}

	public String getIconName() {
		return ICON_NAME;
	}

	public String getLabelPrefix() {
		return Msg.getString("StatementListViewer.Label");
	}

	/**
	 * Return the label suffix of this component.
	 * 
	 * @return The label suffix of this component.
	 */
	@Override
	protected String getLabelSuffix() {
		// The suffix is the short name of the resolved statement document, or null when there is
		// none.
		IDocument document = getStatementDocument();
		if (document == null) {
			return null;
		}
		return document.getShortName();
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W");
	}

	public IStatement getSelectedStatement() {
		return this.selectedStatement;
	}

	/**
	 * Answer the current selection of the statement tree.
	 * 
	 * @return The current selection.
	 */
	public ISelection getSelection() {
		// Converts the JFace selection into the application's selection type; it needs the tree
		// viewer, so it works only after createComponent.
		return SWTSelectionTools.toSelection((IStructuredSelection) treeViewer
				.getSelection());
	}

	/**
	 * @return The view state.
	 */
	protected StatementListViewerState getState() {
		// Creates one state object per document on first use and stores it as a document
		// attribute, so the expansion is kept when the subject moves away and comes back. Without
		// a document there is no state.
		IDocument document = getStatementDocument();
		if (document == null) {
			return null;
		}
		StatementListViewerState result = (StatementListViewerState) document
				.getAttribute(ATTR_STATEMENTLISTSTATE);
		if (result == null) {
			result = new StatementListViewerState();
			document.setAttribute(ATTR_STATEMENTLISTSTATE, result);
		}
		return result;
	}

	public IStatement getStatement() {
		IDocument document = getStatementDocument();
		if (document == null) {
			return null;
		}
		// The root statement comes from AssessmentTools for the resolved document, which can be
		// the master of the subject's document.
		return AssessmentTools.getStatement(document);
	}

	/**
	 * @return The document of the current subject of this instrument or
	 *         <code>null</code>.
	 */
	protected IDocument getStatementDocument() {
		return getStatementDocument(getSubject());
	}

	/**
	 * @return The document for a given processor.
	 */
	protected IDocument getStatementDocument(IProcessor processor) {
		// Resolution order: the processor's own document if it carries a statement, else its
		// master if that one does, else the document anyway. Example: a processor on a document
		// without statements whose master has them yields the master. Processors that are not
		// document processors, and a missing document, give null.
		if (processor == null) {
			return null;
		}

		if (processor instanceof IDocumentProcessor) {
			IDocument document = ((IDocumentProcessor) processor).getDocument();
			if (document == null) {
				return null;
			}
			if (AssessmentTools.getStatement(document) != null) {
				return document;
			}
			IDocument master = DocumentTools.getMaster(document);
			if (master != null && AssessmentTools.getStatement(master) != null) {
				return master;
			}
			return document;
		}
		return null;
	}

	/**
	 * @return The treeViewer.
	 */
	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Restore the state of the view.
	 */
	protected void restoreState() {

		StatementListViewerState state = getState();
		if (state == null || state.getExpandedElements() == null) {
			// With no saved expansion, the tree expands to level 2, so the top-level statements
			// show their direct children.
			treeViewer.expandToLevel(2);
		} else {
			// Reopens the nodes saved by storeState for this document.
			treeViewer.setExpandedElements(state.getExpandedElements());
		}
	}

	/**
	 * @param filter
	 *            The filter to set.
	 */
	public void setFilter(StatementSeverity filter) {
		// Identity check: the same threshold causes no refresh. Before createComponent the tree
		// viewer is null, so the value is only stored for later.
		if (this.filter == filter) {
			return;
		}
		this.filter = filter;
		if (treeViewer != null) {
			treeViewer.refresh();
		}
	}

	public void setSelectedStatement(IStatement statement) {
		// Identity check as in setFilter; a different statement refreshes the tree so the sub-set
		// restriction is applied again.
		if (this.selectedStatement == statement) {
			return;
		}
		this.selectedStatement = statement;
		if (treeViewer != null) {
			treeViewer.refresh();
		}
	}

	/**
	 * Set a new subject for this component.
	 * <p>
	 * Nothing happens if the new subject resolves to the same statement
	 * document; otherwise the selected statement is reset.
	 * 
	 * @param subject
	 *            The new subject for this component.
	 */
	@Override
	protected void setSubject(IProcessor subject) {
		// Compares the resolved statement documents by identity, so two subjects that resolve to
		// the same document keep the current sub-set and skip super.setSubject.
		if (getStatementDocument() == getStatementDocument(subject)) {
			return;
		}
		// Cleared directly, without a refresh, before the base class takes the new subject.
		this.selectedStatement = null;
		super.setSubject(subject);
	}

	/**
	 * Store the state of the view.
	 * 
	 * @return Always <code>null</code>.
	 */
	protected Object storeState() {

		final StatementListViewerState state = getState();
		if (state == null) {
			return null;
		}
		// store the state in the view state of the current subject

		if ((null == treeControl) || (treeControl.isDisposed()))
			return null;

		// The expanded elements are read through Toolkit.get().invokeNow. The disposed check is
		// repeated inside because the tree can be disposed before the runnable runs.
		Toolkit.get().invokeNow(new Runnable() {

			@Override
			public void run() {
				if ((null == treeControl) || (treeControl.isDisposed()))
					return;
				state.setExpandedElements(treeViewer.getExpandedElements());
			}

		});

		return null;
	}

	protected void updateView() {
		// Does nothing until createComponent has built the tree, or once the tree is disposed.
		if ((null == treeControl) || (treeControl.isDisposed())) {
			return;
		}
		toolbarWidget.touchAll();
		// With no statement, both viewers are cleared and the header shows the no-assessment text.
		if (getStatement() == null) {
			treeViewer.setInput(null);
			selectionViewer.setInput(null);
			headerLabel.setText(Msg
					.getString("StatementListViewer.NoAssessmentYet"));
		} else {
			// The tree and the combo share this one array of the root's children as their input.
			Object[] elements = getStatement().getChildren().toArray();
			// Redraw is off while the input is set and the expansion restored, so the tree paints
			// once instead of once per change.
			treeViewer.getControl().setRedraw(false);
			treeViewer.setInput(elements);
			selectionViewer.setInput(elements);
			// Selecting the first combo entry fires the combo listener, which sets the selected
			// statement and refreshes the tree; with no selected statement the tree filter would
			// hide every statement while a threshold is set.
			Object firstElement = selectionViewer.getElementAt(0);
			if (firstElement != null) {
				selectionViewer.setSelection(new StructuredSelection(
						firstElement));
			}
			// Restoring comes after setInput because expansion applies only to elements already in
			// the tree.
			restoreState();
			treeViewer.getControl().setRedraw(true);
			// The header shows the root statement's label when it has presentation support and
			// stays blank otherwise.
			if (getStatement() instanceof IPresentationSupport) {
				headerLabel
						.setText(((IPresentationSupport) getStatement())
								.getLabel());
			} else {
				headerLabel.setText("");
			}
		}
	}
}
