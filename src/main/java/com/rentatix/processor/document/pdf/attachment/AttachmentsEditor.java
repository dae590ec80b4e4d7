/*
 * Shows the embedded files of the current subject's PDF as a flat, single-column tree, with a
 * collapsible properties panel below for the one selected file. A watchdog started in armSubject
 * and stopped in disarmSubject refreshes the tree whenever the catalog or the embedded-file list
 * changes. Renaming uses in-place cell editing that is switched on for one request only. Rename,
 * delete and newItem pass a basic license check first and watermark the document when it is not
 * basically authorized. Expanded tree state is kept as an attribute on the subject and restored on
 * each refresh.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.application.ui.swt.SWTSelectionTools;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.instrument.attachments.AttachmentCreatorFactory;
import com.rentatix.instrument.attachments.AttachmentsState;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.app.observer.EmbeddedFilesWatchdog;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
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

/**
 * Implements IMenuCustomizer so the tree's dynamic popup menu, set up in createBrowser, is filled
 * by customizeMenu.
 */
public class AttachmentsEditor extends DetailViewer implements
		IMenuCustomizer {

	/**
	 * Cell editing for the name column. requestRename installs it, and it is removed again when
	 * the editor closes or the license check fails, so ordinary clicks never start editing.
	 */
	class MyEditingSupport extends EditingSupport {

		/**
		 * Create an instance of EditingSupport for the given viewer
		 *
		 * @param viewer
		 */
		public MyEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		/**
		 * Check if the specified element can be edited or not
		 *
		 * @param element
		 * @return boolean <code>true</code> if editing is allowed
		 * @see EditingSupport#canEdit(Object)
		 */
		@Override
		protected boolean canEdit(Object element) {
			// If markIfUnauthorizedBasic returns false, the edit is refused and this support is
			// dropped so the next click does not retry. An edit that proceeds without basic
			// authorization watermarks the document.
			if (!ClaptzLicenseTools.markIfUnauthorizedBasic(AttachmentsEditor.this)) {
				treeViewerColumn.setEditingSupport(null);
				return false;
			}
			if (!LicenseEnvironment.get().isAuthorizedBasic()) {
				WaterMarkCreator.get().doMark(getDocument());
			}
			return true;
		}

		/**
		 * Return the editor to be used for editing the given element
		 *
		 * @param element
		 * @return {@link CellEditor} - the cell editor to be used to edit the
		 *         element
		 * @see EditingSupport#getCellEditor(Object)
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new bordered text editor is built on the tree for each edit; its initial text
			// comes from getValue.
			return new TextCellEditor(treeControl, SWT.BORDER);
		}

		/**
		 * Return the value for the cell editor
		 *
		 * @param element
		 * @return {@link Object} the value to be used in the cell editor
		 * @see EditingSupport#getValue(Object)
		 */
		@Override
		protected Object getValue(Object element) {
			return ((EmbeddedFile) element).getName().stringValue();
		}

		/**
		 * Set a value back to the element
		 *
		 * @param element
		 * @param value
		 * @see EditingSupport#setValue(Object, Object)
		 */
		@Override
		protected void setValue(Object element, Object value) {
			// The committed text goes to rename, which ignores an unchanged name.
			rename((EmbeddedFile) element, (String) value);
		}
	}

	public static final String ICON_NAME = "icons/attachments";

	private static final IMessageBundle Msg = com.rentatix.instrument.attachments.PACKAGE.Messages;

	/**
	 * Key under which storeState keeps an AttachmentsState on the subject, read back by
	 * getCurrentState.
	 */
	private static final Attribute ATTR_ATTACHMENTSEDITORSTATE = new Attribute(
			"attachmentsEditorState");

	private Composite mainForm;

	/**
	 * The file's name serves as both cell text and tooltip; every element is cast to EmbeddedFile.
	 */
	private CellLabelProvider labelProvider = new CellLabelProvider() {
		protected String getTitle(Object element) {
			return ((EmbeddedFile) element).getName().stringValue();
		}

		@Override
		public String getToolTipText(Object element) {
			return getTitle(element);
		}

		@Override
		public void update(ViewerCell cell) {
			cell.setText(getTitle(cell.getElement()));
		}
	};

	/**
	 * Flat content: the input, an EmbeddedFiles, supplies the top-level files, and no element has
	 * children or a parent.
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {
		public void dispose() {
		}

		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		public Object[] getElements(Object inputElement) {
			return ((EmbeddedFiles) inputElement).getFiles().toArray();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	};

	private Tree treeControl;

	/**
	 * the control containing the property viewer for the current selected
	 * {@link EmbeddedFile}.
	 */
	private AttachmentPropertiesViewer propertiesViewer;

	private TreeViewer treeViewer;
	private TreeViewerColumn treeViewerColumn;

	private EmbeddedFilesWatchdog attachmentsWatchdog;

	public AttachmentsEditor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void armSubject() {
		super.armSubject();
		// Catalog replacement and embedded-file changes both end in safeUpdateView, which re-reads
		// EmbeddedFiles from the document.
		attachmentsWatchdog = new EmbeddedFilesWatchdog() {
			@Override
			protected void changedCatalog(COSObject newCatalog) {
				safeUpdateView();
			}

			@Override
			protected void changedEmbeddedFiles() {
				onAttachmentsChange();
			}
		};
		PDDocument pdDoc = getPDDoc();
		// The watchdog observes the COS-level document beneath the PDDocument and runs until
		// disarmSubject stops it.
		attachmentsWatchdog.setDocument(pdDoc.cosGetDoc());
		attachmentsWatchdog.start();
		// the view was built before the subject came: show what the new subject holds
		safeUpdateView();
	}

	/**
	 * @param parent
	 */
	protected void createBrowser(Composite parent) {
		// SWT.MULTI allows several selected files; selectionChanged then shows no properties,
		// because it needs exactly one.
		treeControl = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// A click on empty space, where no item is hit, clears the selection, which in
				// turn disables the properties panel.
				TreeItem item = treeControl.getItem(new Point(event.x, event.y));
				if (item == null) {
					treeViewer.setSelection(null);
				}
			}
		});
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeControl.setLayoutData(layoutData);
		treeViewer = new TreeViewer(treeControl);
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);

		// Hint: This listener resizes the column, that it always uses the whole
		// width of the tree.
		treeControl.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				// Keeps the single column as wide as the tree; for example, a tree resized to 300
				// pixels gets a 300-pixel column.
				treeViewerColumn.getColumn().setWidth(
						treeControl.getBounds().width);
			}
		});
		treeViewerColumn.setLabelProvider(labelProvider);
		treeViewer.setContentProvider(treeContentProvider);
		treeViewer.setLabelProvider(new PresentationLabelProvider(treeControl
				.getDisplay()));
		treeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Opening an item is turned into a synthetic Enter key press posted to the
				// display's event queue, so it reaches the tree later as an ordinary key event for
				// the key handling attached to it.
				Event dummyEvent = new Event();
				dummyEvent.widget = treeControl;
				dummyEvent.type = SWT.KeyDown;
				dummyEvent.character = SWT.CR;
				dummyEvent.keyCode = SWT.CR;
				dummyEvent.display = dummyEvent.widget.getDisplay();
				dummyEvent.display.post(dummyEvent);

			}
		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				AttachmentsEditor.this.selectionChanged();
			}
		});

		treeViewer.getColumnViewerEditor().addEditorActivationListener(new ColumnViewerEditorActivationListener() {
			@Override
			public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
			}

			@Override
			public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
				// Once the rename editor closes, editing support is removed again so a later click
				// on a cell opens no editor.
				treeViewerColumn.setEditingSupport(null);
			}

			@Override
			public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
			}

			@Override
			public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
			}
		});
		treeViewer.setColumnProperties(new String[]{"label"});

		// Enables the label provider's tooltips; NO_RECREATE keeps one tooltip while the mouse
		// stays in the same cell.
		ColumnViewerToolTipSupport.enableFor(treeViewer, ToolTip.NO_RECREATE);
		WidgetContributionTools.customizeShortcuts(treeControl, this, null);
		// Keyboard shortcuts and the popup menu both get this editor, which builds the menu
		// content through customizeMenu.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
	}

	@Override
	public void createComponent(final IComponent component) {
		// The component's implementation must be an SWT Composite. mainForm is a zero-margin,
		// single-column grid with the tree above the properties group.
		final Composite impl = (Composite) component.getImpl();
		mainForm = new Composite(impl, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		mainForm.setLayout(layout);
		mainForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The component is registered before createContent builds the controls inside mainForm.
		setComponent(new SWTComponent(mainForm));
		createContent();
	}

	/**
	 * create the UI stuff...
	 */
	protected void createContent() {
		// The tree must exist before updateView and selectionChanged, and propertiesViewer before
		// selectionChanged, which uses both. The first selectionChanged leaves the panel disabled
		// because nothing is selected yet.
		createBrowser(mainForm);
		createDetailControl(mainForm);
		mainForm.layout();
		updateView();
		selectionChanged();
		mainForm.pack();
	}

	/**
	 * provide the control containing the property viewer for the current
	 * selected {@link EmbeddedFile}.
	 */
	protected void createDetailControl(Composite parent) {
		PGroup pGroup = new PGroup(parent, SWT.SMOOTH);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		pGroup.setLayout(layout);
		// The group grabs no extra height, so the tree takes the rest of mainForm's height.
		pGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						false));
		pGroup.setStrategy(new FormGroupStrategy());
		pGroup.setText(Msg.getString("AttachmentsEditor.LabelProperties", new Object[] //$NON-NLS-1$ 
				{
		}));
		pGroup.setTogglePosition(SWT.LEFT);
		pGroup.setToggleRenderer(new TwisteToggleRenderer());

		propertiesViewer = new AttachmentPropertiesViewer(pGroup, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.minimumHeight = 250;
		layoutData.heightHint = 200;
		propertiesViewer.getControl().setLayoutData(layoutData);
	}

	public void customizeMenu(Menu menu) {
		// Without a subject the menu is left unchanged.
		if (getSubject() == null) {
			return;
		}
		WidgetContributionTools
				.customizeMenu(menu, this, getSelection());
	}

	/**
	 * Delete the {@link EmbeddedFile}
	 *
	 * @param file
	 */
	public void delete(EmbeddedFile file) {
		// The delete is refused when markIfUnauthorizedBasic returns false. A delete that goes
		// ahead without basic authorization is followed by a watermark.
		if (!ClaptzLicenseTools.markIfUnauthorizedBasic(this)) {
			return;
		}
		file.delete();
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			WaterMarkCreator.get().doMark(getDocument());
		}
	}

	@Override
	protected void disarmSubject() {
		super.disarmSubject();
		// The null check covers a disarm without a prior arm; clearing the field lets a later
		// armSubject start a fresh watchdog.
		if (attachmentsWatchdog != null) {
			attachmentsWatchdog.stop();
		}
		attachmentsWatchdog = null;
	}

	/**
	 * @return the current state
	 */
	protected Object getCurrentState() {
		// Null when there is no subject or nothing has been stored yet.
		if (getSubject() == null) {
			return null;
		}
		return getSubject().getAttribute(ATTR_ATTACHMENTSEDITORSTATE);
	}

	/**
	 * @return An icon name appropriate for this class
	 */
	public String getIconName() {
		return ICON_NAME;
	}

	/**
	 * @return the label as viewer tab title
	 */
	public String getLabelPrefix() {
		return Msg.getString("AttachmentsEditor.Label", new Object[//$NON-NLS-1$
				] {});
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W");
	}

	/**
	 * @return The {@link PDDocument} being edited.
	 */
	protected PDDocument getPDDoc() {
		// Null when no document is open; updateView then clears the tree.
		if (getDocument() == null) {
			return null;
		}
		return (PDDocument) getDocument().getImpl();
	}

	/**
	 * @return The current selection.
	 */
	protected ISelection getSelection() {
		ISelection result = null;
		// A hidden tree reports an empty selection, so the properties panel is disabled while the
		// tree is not visible.
		if (treeControl.isVisible()) {
			result = SWTSelectionTools.toSelection(treeViewer.getSelection());
		} else {
			result = new EmptySelection();
		}
		return result;
	}

	@Override
	public IProcessor getSubject() {
		return super.getSubject();
	}

	protected boolean mayEdit() {
		// Only a PDFViewer subject allows editing; other AbstractPDFViewer subjects show
		// properties read-only.
		return getSubject() instanceof PDFViewer;
	}

	/**
	 * Create a new {@link EmbeddedFile} with the data of an input file.
	 */
	public void newItem() {
		if (!ClaptzLicenseTools.markIfUnauthorizedBasic(this)) {
			return;
		}
		// Unlike delete, the watermark is applied before the creation wizard runs, once the
		// license check has passed.
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			WaterMarkCreator.get().doMark(getDocument());
		}
		// The wizard behind AttachmentCreatorFactory receives the current document under the key
		// "document".
		IArgs args = Args.create();
		args.put("document", getDocument()); //$NON-NLS-1$
		try {
			WizardTools.processProcessorFactoryId(
					AttachmentCreatorFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// this is ok - user has canceled the interaction
		} catch (FunctorException e) {
			// Any other wizard failure is reported with its message in the error text and the
			// exception attached.
			Reporter.get().reportError(
					// Title
					Msg.getString("AttachmentsEditor.Error.Title",
							new Object[]//$NON-NLS-1$
							{
							}),
					// Message
					Msg.getString("AttachmentsEditor.Error.NewAttachment",
							new Object[]//$NON-NLS-1$
							{e.getMessage()}), e, 0);
		}
	}

	protected void onAttachmentsChange() {
		safeUpdateView();
	}

	/**
	 * Rename the {@link EmbeddedFile} to a new name
	 *
	 * @param file
	 * @param newName
	 */
	protected void rename(EmbeddedFile file, String newName) {
		// An unchanged name is not written back, so committing the editor without edits leaves the
		// file untouched.
		if (newName.equals(file.getName().stringValue())) {
			return;
		}
		file.setName(COSString.create(newName));
	}

	/**
	 * Rename the {@link EmbeddedFile}
	 *
	 * @param file
	 */
	public void requestRename(EmbeddedFile file) {
		// Editing support exists for this one edit only; editElement opens the editor on column 0
		// if canEdit allows it.
		treeViewerColumn.setEditingSupport(new MyEditingSupport(treeViewer));
		treeViewer.editElement(file, 0);
	}

	/**
	 * Restore the state retrieved from attributes.
	 */
	protected void restoreState() {
		if (getSubject() == null) {
			return;
		}
		AttachmentsState currentState = (AttachmentsState) getCurrentState();
		if (currentState == null) {
			return;
		}
		treeViewer.setExpandedElements(currentState.getExpandedElements());
	}

	/**
	 * The selection has changed.
	 */
	protected void selectionChanged() {
		selectionChanged(getSelection());
	}

	/**
	 * @param selection
	 */
	protected void selectionChanged(ISelection selection) {
		// Exactly one selected file fills and enables the panel, read-only unless mayEdit holds.
		// Zero files, or several (for example two), clear and disable it.
		if (selection.getSize() == 1) {
			propertiesViewer.setEnabled(true);
			propertiesViewer.setReadonly(!mayEdit());
			propertiesViewer.setValue((EmbeddedFile) selection
					.getFirstElement());
		} else {
			propertiesViewer.setValue(null);
			propertiesViewer.setEnabled(false);
		}
	}

	@Override
	protected void setSubject(IProcessor document) {
		// Subjects that are not an AbstractPDFViewer are replaced by null, so the editor then
		// shows an empty tree.
		if (document instanceof AbstractPDFViewer) {
			super.setSubject(document);
		} else {
			super.setSubject(null);
		}
	}

	/**
	 * Store the current state.
	 */
	protected Object storeState() {
		if (getSubject() == null) {
			return null;
		}
		if (treeControl == null || treeControl.isDisposed()) {
			return null;
		}
		// The state is attached to the subject before it is filled. The expanded elements are read
		// on the UI thread through invokeNow, which checks again that the tree still exists.
		final AttachmentsState state = new AttachmentsState();
		getSubject().setAttribute(ATTR_ATTACHMENTSEDITORSTATE, state);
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

	/**
	 * update the tree viewer
	 */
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
		try {
			// Redraw is off while the input is replaced and the state restored; the finally block
			// turns it back on even if either step throws.
			treeViewer.getControl().setRedraw(false);
			treeViewer.setInput(EmbeddedFiles.get(pdDoc));
			restoreState();
		} finally {
			treeViewer.getControl().setRedraw(true);
		}
	}
}
