/*
 * Shows the PDF outline (bookmarks) of the current viewer as a single-column tree and lets the
 * user open, add, rename and delete bookmarks. createComponent builds the tree, and updateView
 * sets the document outline as its input and reapplies the expanded rows saved on the subject.
 * armSubject starts an OutlineWatchdog on the document: catalog changes rebuild the whole view,
 * while outline changes refresh only the affected node on the UI thread. Renaming installs
 * MyEditingSupport only for the requested edit, and an editor activation listener removes it again
 * afterwards. Opening a bookmark hands its destination or action to the ActionProcessor.
 */
package com.rentatix.instrument.bookmarks;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.application.ui.swt.SWTSelectionTools;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.app.observer.OutlineWatchdog;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDOutline;
import de.obvara.pdf.pd.PDOutlineItem;
import de.obvara.pdf.pd.PDOutlineNode;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IScrollSupport;
import de.obvara.viewer.model.ITransformationSupport;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class BookmarksEditor extends DetailViewer implements
		IMenuCustomizer {
	/**
	 * Action type used when an item has a direct destination entry instead of an action, so both
	 * kinds of bookmark are dispatched through the same ActionProcessor call.
	 */
	public static final COSName ACTION_TYPE_GOTO = COSName
			.constant("GoTo");
	public static final String ICON_NAME = "icons/bookmarks";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which storeState puts a BookmarksState on the subject processor and
	 * getCurrentState reads it back, so the expanded rows are kept with the processor, not with
	 * this view.
	 */
	private static final Attribute ATTR_BOOKMARKSEDITORSTATE = new Attribute(
			"bookmarksEditorState"); //$NON-NLS-1$

	private Composite control;

	/**
	 * Casts every element to PDOutlineItem, so only outline items may appear as rows; the tooltip
	 * shows the raw title.
	 */
	private CellLabelProvider labelProvider = new CellLabelProvider() {
		protected String getTitle(Object element) {
			return ((PDOutlineItem) element).getTitle();
		}

		public String getToolTipText(Object element) {
			return getTitle(element);
		}

		public void update(ViewerCell cell) {
			// Drops carriage returns and turns line feeds and tabs into spaces so a multi-line
			// title fits one row, e.g. "Part\r\nOne" shows as "Part One".
			cell.setText(getTitle(cell.getElement()).replaceAll("\\r", "")
					.replaceAll("\\n|\\t", " "));
		}
	};

	/**
	 * The tree input is an outline node; getElements and getChildren both return its children, so
	 * the root outline itself never appears as a row.
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {
		private PDOutlineNode rootNode;

		public void dispose() {
			this.rootNode = null;
		}

		public Object[] getChildren(Object element) {
			return ((PDOutlineNode) element).getChildren().toArray();
		}

		public Object[] getElements(Object element) {
			return ((PDOutlineNode) element).getChildren().toArray();
		}

		// Only items have a parent; for the root outline this returns null, which marks it as top
		// level.
		public Object getParent(Object element) {
			if (element instanceof PDOutlineItem) {
				return ((PDOutlineItem) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			return !((PDOutlineNode) element).getChildren().isEmpty();
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			this.rootNode = (PDOutlineNode) newInput;
		}
	};

	protected Tree treeControl;
	protected TreeViewer treeViewer;
	protected TreeViewerColumn treeViewerColumn;
	private OutlineWatchdog outlineWatchdog;

	public BookmarksEditor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void armSubject() {
		super.armSubject();
		// Catalog changes refresh everything because the outline object itself may have changed;
		// outline changes refresh just the node they concern.
		outlineWatchdog = new OutlineWatchdog() {
			@Override
			protected void changedCatalog(COSObject cosObject) {
				safeUpdateView();
			}

			@Override
			protected void changedOutline(COSObject cosObject) {
				onOutlineChange(cosObject);
			}
		};
		PDDocument pdDoc = getPDDoc();
		// The watchdog watches the low-level COS document, and disarmSubject stops it again.
		outlineWatchdog.setDocument(pdDoc.cosGetDoc());
		outlineWatchdog.start();
		// the view was built before the subject came: show what the new subject holds
		safeUpdateView();
	}

	@Override
	public void createComponent(IComponent parent) {
		Composite parentComp = (Composite) parent.getImpl();

		// Zero margins and spacing let the tree fill the whole area of the view.
		control = new Composite(parentComp, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		control.setLayout(gridLayout);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 0;
		control.setLayoutData(gridData);

		createTreeControl(control);

		// Without a subject yet, this only clears the input; armSubject fills the tree once a
		// subject arrives.
		updateView();

		// The popup menu is built dynamically and calls customizeMenu on this editor.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);

		control.pack();

		setComponent(new SWTComponent(control));
	}

	private void createTreeControl(final Composite composite) {
		treeControl = new Tree(control, SWT.H_SCROLL | SWT.V_SCROLL);
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// A click where no row lies resets the selection, so menu actions do not act on
				// the previously selected bookmark.
				TreeItem item = treeControl.getItem(new Point(e.x, e.y));
				if (item == null) {
					treeViewer.setSelection(null);
				}
			}
		});
		treeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		treeViewer = new TreeViewer(treeControl);
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		// keep the single column as wide as the tree
		treeControl.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				treeViewerColumn.getColumn().setWidth(
						treeControl.getBounds().width);
			}
		});
		treeViewerColumn.setLabelProvider(labelProvider);
		treeViewer.setContentProvider(treeContentProvider);

		// Opening rows navigates to each selected bookmark in turn through doOpen.
		treeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				doOpen(selection.toList());
			}
		});
		// editing is only enabled on request, drop the support when done
		treeViewer.getColumnViewerEditor().addEditorActivationListener(
				new ColumnViewerEditorActivationListener() {
					public void afterEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					public void afterEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
						// Without this, any later click on a cell could start an editor;
						// requestRename installs a fresh MyEditingSupport when an edit is wanted.
						treeViewerColumn.setEditingSupport(null);
					}

					public void beforeEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					public void beforeEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
					}
				});
		treeViewer
				.setColumnProperties(new String[] { "label" });
		// RECREATE builds the tooltip per cell, so each row shows its own full title.
		ColumnViewerToolTipSupport.enableFor(treeViewer,
				ColumnViewerToolTipSupport.RECREATE);
	}

	@Override
	public void customizeMenu(Menu menu) {
		// Without a subject, no contributions are added and the menu stays as it is.
		if (getSubject() == null) {
			return;
		}
		WidgetContributionTools.customizeMenu(menu, this,
				this.getSelection());
	}

	/**
	 * Execute delete on item specified.
	 * 
	 * @param item
	 */
	public void delete(PDOutlineItem item) {
		// When the basic license check returns false, nothing is deleted; otherwise the item is
		// unlinked from its parent and, lacking basic authorization, the document gets a
		// watermark.
		if (!ClaptzLicenseTools.markIfUnauthorizedBasic(this)) {
			return;
		}
		// An item without a parent is not in any outline, so there is nothing to remove.
		if (item.getParent() != null) {
			item.getParent().removeItem(item);
		}
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			WaterMarkCreator.get().doMark(this.getDocument());
		}
	}

	@Override
	protected void disarmSubject() {
		super.disarmSubject();
		// Guards against disarm running without a prior arm or running twice.
		if (outlineWatchdog != null) {
			outlineWatchdog.stop();
		}
		outlineWatchdog = null;
	}

	/**
	 * Each element of the selection list is cast to PDOutlineItem.
	 */
	protected void doOpen(List list) {
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			PDOutlineItem element = (PDOutlineItem) iter.next();
			open(element);
		}
	}

	protected Object getCurrentState() {
		// The state lives on the subject, so without one there is none.
		if (getSubject() == null) {
			return null;
		}
		return getSubject().getAttribute(ATTR_BOOKMARKSEDITORSTATE);
	}

	@Override
	public String getIconName() {
		return BookmarksEditor.ICON_NAME;
	}

	@Override
	public String getLabelPrefix() {
		return Msg.getString("BookmarksEditor.Label"); //$NON-NLS-1$
	}

	@Override
	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W"); //$NON-NLS-1$
	}

	protected PDOutline getOutline() {
		if (getPDDoc() == null) {
			return null;
		}
		return getPDDoc().getOutline();
	}

	/**
	 * Casts the document implementation to PDDocument; setSubject admits only PDFViewer subjects.
	 */
	protected PDDocument getPDDoc() {
		if (getDocument() == null) {
			return null;
		}
		return (PDDocument) getDocument().getImpl();
	}

	protected ISelection getSelection() {
		ISelection selection = null;
		// A hidden tree yields a null selection instead of a stale one.
		if (treeControl.isVisible()) {
			selection = SWTSelectionTools.toSelection(treeViewer
					.getSelection());
		}
		return selection;
	}

	protected void gotoDestination(PDOutlineItem pdItem) {
		TriggerEvent event = new TriggerEvent(pdItem.getDoc(), null);
		COSObject cosDest = pdItem
				.cosGetField(PDOutlineItem.DK_Dest);
		// A Dest entry takes precedence over an action; if the item has neither, nothing happens.
		// For example, an item with only an action runs it with that action's own type.
		if (cosDest.isNull()) {
			PDAction action = pdItem.getAction();
			if (action != null) {
				ActionProcessor.get().process(event, action.cosGetActionType(),
						action.cosGetObject());
			}
		} else {
			ActionProcessor.get().process(event, ACTION_TYPE_GOTO, cosDest);
		}
	}

	public void newItem(PDOutlineNode node) {
		// A null node means the new item goes to the top level of the outline.
		PDOutlineNode element = node;
		if (!ClaptzLicenseTools.markIfUnauthorizedBasic(this)) {
			return;
		}
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			WaterMarkCreator.get().doMark(this.getDocument());
		}
		if (element == null) {
			element = getPDDoc().getOutline();
		}
		// A document without an outline gets a new one attached before the item is added, so the
		// first bookmark of a document can be created.
		if (element == null) {
			// create outline instance and add to document
			element = (PDOutline) PDOutline.META.createNew();
			getPDDoc().setOutline((PDOutline) element);
		}
		PDOutlineItem item = (PDOutlineItem) PDOutlineItem.META.createNew();
		item.setTitle(Msg.getString("BookmarksEditor.NewItem")); //$NON-NLS-1$
		element.addItem(item);
		// A destination is set only when the subject is a paged viewer; otherwise the new item has
		// no target and opening it does nothing.
		if (getSubject() instanceof IPagedViewer) {
			IPagedViewer targetViewer = (IPagedViewer) getSubject();
			PDPage page = getPDDoc().getPageTree().getPageAt(
					targetViewer.getCurrentPage().getIndex());
			PDExplicitDestination destination = (PDExplicitDestination) PDExplicitDestination.META
					.createNew();
			destination.setPage(page);
			// Defaults to Original zoom and an all-zero rectangle when the subject supports
			// neither zoom nor scrolling.
			EnumZoom zoom = EnumZoom.Original;
			double[] values = new double[] { 0, 0, 0, 0 };
			if (getSubject() instanceof ITransformationSupport) {
				zoom = ((ITransformationSupport) getSubject()).getZoom();
			}
			if (getSubject() instanceof IScrollSupport) {
				Rectangle2D rect = ((IScrollSupport) getSubject())
						.getVisibleRect();
				// After normalizing, min is below max, so values holds left, bottom, right and top
				// in that order.
				GeometryTools.normalizeRect(rect);
				values = new double[] { rect.getMinX(), rect.getMinY(),
						rect.getMaxX(), rect.getMaxY() };
			}
			// With a visible rect of x 10..200 and y 50..400: FitPage gives Fit with no
			// parameters, FitPageHorizontal gives FitH [400], FitPageVertical gives FitV [10], and
			// any other zoom gives FitR [10, 50, 200, 400].
			if (zoom == EnumZoom.FitPage) {
				destination
						.setDisplayMode(PDExplicitDestination.CN_DISPLAY_MODE_Fit);
			} else if (zoom == EnumZoom.FitPageHorizontal) {
				destination
						.setDisplayMode(PDExplicitDestination.CN_DISPLAY_MODE_FitH);
				destination.setParameters(new double[] { values[3] });
			} else if (zoom == EnumZoom.FitPageVertical) {
				destination
						.setDisplayMode(PDExplicitDestination.CN_DISPLAY_MODE_FitV);
				destination.setParameters(new double[] { values[0] });
			} else {
				destination
						.setDisplayMode(PDExplicitDestination.CN_DISPLAY_MODE_FitR);
				destination.setParameters(values);
			}
			item.setDestination(destination);
		}
		// The item keeps its placeholder title, and the cell editor opens at once so the user can
		// type the name.
		requestRename(item);
	}

	protected void onOutlineChange(COSObject cosObject) {
		// The node is wrapped from the COS object right away, but the refresh is deferred to the
		// UI thread, by which time the tree may be disposed.
		final PDOutlineNode node = (PDOutlineNode) PDOutlineNode.META
				.createFromCos(cosObject);
		Toolkit.get().invokeLater(new Runnable() {
			public void run() {
				if (treeControl == null || treeControl.isDisposed()) {
					return;
				}
				treeViewer.refresh(node);
			}
		});
	}

	public void open(PDOutlineNode element) {
		if (element instanceof PDOutlineItem) {
			gotoDestination((PDOutlineItem) element);
		}
	}

	protected void rename(PDOutlineItem item, String value) {
		// An edit that leaves the title unchanged does not modify the document.
		if (value.equals(item.getTitle())) {
			return;
		}
		item.setTitle(value);
	}

	public void requestRename(PDOutlineNode node) {
		// editElement opens an editor only when the column has editing support, so the support
		// must be installed first.
		treeViewerColumn.setEditingSupport(new MyEditingSupport(treeViewer));
		treeViewer.editElement(node, 0);
	}

	protected void restoreState() {
		if (getSubject() == null) {
			return;
		}
		final BookmarksState state = (BookmarksState) getCurrentState();
		// On first display no state exists, and the tree stays as setInput left it.
		if (state == null) {
			return;
		}
		treeViewer.setExpandedElements(state.getExpandedElements());
	}

	@Override
	protected void setSubject(IProcessor processor) {
		// this outlet only supports this kind of document
		if (processor instanceof PDFViewer) {
			super.setSubject(processor);
		} else {
			super.setSubject(null);
		}
	}

	protected Object storeState() {
		if (getSubject() == null) {
			return null;
		}
		// With the tree gone, no state is saved and the earlier attribute stays on the subject.
		if (treeControl == null || treeControl.isDisposed()) {
			return null;
		}
		final BookmarksState state = new BookmarksState();
		// The state is attached to the subject before it is filled; its expanded elements are read
		// from the tree through Toolkit.invokeNow.
		getSubject().setAttribute(ATTR_BOOKMARKSEDITORSTATE, state);
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				if (treeControl == null || treeControl.isDisposed()) {
					return;
				}
				state.setExpandedElements(treeViewer.getExpandedElements());
			}
		});
		return state;
	}

	@Override
	protected void updateView() {
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		if (getSubject() == null) {
			treeViewer.setInput(null);
			return;
		}
		PDDocument pdDoc = getPDDoc();
		if (pdDoc == null) {
			treeViewer.setInput(null);
			return;
		}
		PDOutline outline = null;
		// A failure reading the outline is treated as having no outline, giving an empty tree
		// instead of an exception.
		try {
			outline = pdDoc.getOutline();
		} catch (RuntimeException e) {
		}
		try {
			// Redraw is switched off while the input and the expansion are replaced; the finally
			// block switches it back on even if either step throws.
			treeViewer.getControl().setRedraw(false);
			treeViewer.setInput(outline);
			restoreState();
		} finally {
			treeViewer.getControl().setRedraw(true);
		}
	}

	/**
	 * Installed only for a requested rename; every start of an edit repeats the license check.
	 */
	class MyEditingSupport extends EditingSupport {
		public MyEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		protected boolean canEdit(Object element) {
			// A failed check removes this support so no editor opens; otherwise, lacking basic
			// authorization, the document gets a watermark.
			if (!ClaptzLicenseTools.markIfUnauthorizedBasic(BookmarksEditor.this)) {
				treeViewerColumn.setEditingSupport(null);
				return false;
			}
			if (!LicenseEnvironment.get().isAuthorizedBasic()) {
				WaterMarkCreator.get().doMark(BookmarksEditor.this.getDocument());
			}
			return true;
		}

		protected CellEditor getCellEditor(
				Object element) {
			// Creates a new bordered text editor on the tree for each edit.
			return new TextCellEditor(treeControl, SWT.BORDER);
		}

		protected Object getValue(Object element) {
			return ((PDOutlineItem) element).getTitle();
		}

		protected void setValue(Object element, Object value) {
			// The value comes from the TextCellEditor and is cast to String.
			BookmarksEditor.this.rename((PDOutlineItem) element,
					(String) value);
		}
	}
}
