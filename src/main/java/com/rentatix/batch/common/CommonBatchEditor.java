/*
 * Edits a batch document and runs it. createComponent builds a vertical tool bar and a tree whose
 * content comes from basicGetChildren: the document, its batch, groups of source and destination
 * templates, the batch session with its current run, and that run's destinations. Each id in
 * COMMANDS becomes an EditorAction in a lazily built registry. The tool bar, popup menu and double
 * click all reach editorActionIsEnabled and editorActionPerform, which read the tree selection and
 * the current run state. Attribute changes on the batch or session trigger listenChange, which
 * queues a tree refresh; basicStart adds that listener and basicStop removes it.
 */
package com.rentatix.batch.common;

import com.rentatix.application.batch.BatchOpenDocumentsSourceTemplate;
import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.document.batch.BatchDocument;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.app.activity.common.IComponent;
import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchRunState;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchNode;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.viewer.common.ViewerTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The editor of a batch document: a tree of the batch (sources, actions, destinations, the runs
 * and their targets) with a tool bar and popup menu of the editor actions: save, edit the batch
 * and its elements, prepare ("refresh"), start, pause and stop a run, open targets, show the log.
 */
public abstract class CommonBatchEditor extends DocumentViewPartProcessor<BatchDocument, Object>
		implements ISelectionSupport, IMenuCustomizer {

	/**
	 * An action of the editor, handled by {@link CommonBatchEditor#editorActionPerform(String)}.
	 */
	public static class EditorAction extends Action {

		/**
		 * The editor answers for this action; the action itself keeps only its id, which picks the
		 * branch in the editor.
		 */
		private final CommonBatchEditor editor;

		public EditorAction(String id, CommonBatchEditor editor) {
			super(id, editor);
			this.editor = editor;
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			// Enablement is delegated by id, so it follows the current selection and run state.
			return editor.editorActionIsEnabled(getId(), call);
		}

		@Override
		public Object perform(IFunctorCall call) {
			// Returns null, as editorActionPerform always does.
			return editor.editorActionPerform(getId());
		}
	}

	/** The action ids. */
	public static final String CMD_ADDACTION = "addaction"; //$NON-NLS-1$

	public static final String CMD_ADDFILE = "addfile"; //$NON-NLS-1$

	public static final String CMD_ADDFOLDER = "addfolder"; //$NON-NLS-1$

	public static final String CMD_ADDOPENDOCUMENTS = "addopendocuments"; //$NON-NLS-1$

	public static final String CMD_BATCHPROPERTIES = "batchproperties"; //$NON-NLS-1$

	public static final String CMD_DELETE = "delete"; //$NON-NLS-1$

	public static final String CMD_EXPLORE = "explore"; //$NON-NLS-1$

	public static final String CMD_OPEN = "open"; //$NON-NLS-1$

	public static final String CMD_PAUSE = "pause"; //$NON-NLS-1$

	public static final String CMD_PROPERTIES = "properties"; //$NON-NLS-1$

	public static final String CMD_REFRESH = "refresh"; //$NON-NLS-1$

	public static final String CMD_SAVE = "save"; //$NON-NLS-1$

	public static final String CMD_SAVEAS = "saveas"; //$NON-NLS-1$

	public static final String CMD_SHOWLOG = "showlog"; //$NON-NLS-1$

	public static final String CMD_SHOWREPORT = "showreport"; //$NON-NLS-1$

	public static final String CMD_START = "start"; //$NON-NLS-1$

	public static final String CMD_STOP = "stop"; //$NON-NLS-1$

	/**
	 * Each id here gets one EditorAction in declareActions, with label, tip and icon derived from
	 * the id.
	 */
	private static final String[] COMMANDS = { CMD_SAVE, CMD_SAVEAS, CMD_BATCHPROPERTIES, CMD_ADDFILE, CMD_ADDFOLDER,
			CMD_ADDOPENDOCUMENTS, CMD_ADDACTION, CMD_PROPERTIES, CMD_DELETE, CMD_OPEN, CMD_REFRESH, CMD_START, CMD_PAUSE,
			CMD_STOP, CMD_SHOWLOG, CMD_SHOWREPORT, CMD_EXPLORE };

	/**
	 * Created on first use by getActionRegistry.
	 */
	private IActionRegistry actionRegistry;

	/**
	 * Created lazily by getBatchSession; basicStop reads the field directly so that stopping never
	 * creates a session.
	 */
	private BatchSession batchSession;

	/**
	 * Shared by the batch and the session; any attribute change only calls refreshView, which
	 * leaves the actual refresh to the display thread.
	 */
	private final INotificationListener<AttributeChangedEvent> listenChange = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(AttributeChangedEvent event) {
			refreshView();
		}
	};

	/**
	 * updateToolbar touches all its items after actions, selection changes and refreshes.
	 */
	private IWidgetItem toolbarItem;

	/**
	 * Null until createComponent runs; getSelection, getShell, setSelection and refreshView fall
	 * back when it is null or disposed.
	 */
	private TreeViewer treeViewer;

	protected CommonBatchEditor(IFactory factory, BatchDocument document) {
		super(factory, document);
	}

	/**
	 * Adds an action to the batch; nothing by default.
	 */
	protected void addAction() {
		// nothing by default
	}

	/**
	 * A folder source is marked recursive, a single file is not; the chosen path is stored
	 * unchanged as the path template.
	 */
	protected void addFileSource(String path, boolean folder) {
		BatchFileSourceTemplate template = new BatchFileSourceTemplate(getBatch());
		template.setPathTemplate(path);
		template.setRecursive(folder);
		getBatch().addSourceTemplate(template);
		refreshView();
	}

	/**
	 * The children shown for an element of the tree.
	 */
	protected Object[] basicGetChildren(Object element) {
		// The document, which is the tree input, has the batch as its only child.
		if (element instanceof BatchDocument) {
			return new Object[] { getBatch() };
		}
		if (element instanceof Batch) {
			Batch batch = (Batch) element;
			// A batch shows three children: new wrappers grouping its source and its destination
			// templates, and the batch session.
			return new Object[] { new BatchSourceTemplates(batch), new BatchDestinationTemplates(batch),
					getBatchSession() };
		}
		if (element instanceof BatchSourceTemplates) {
			return ((BatchSourceTemplates) element).getBatch().getSourceTemplates().toArray();
		}
		if (element instanceof BatchDestinationTemplates) {
			return ((BatchDestinationTemplates) element).getBatch().getDestinationTemplates().toArray();
		}
		if (element instanceof BatchSession) {
			BatchRun run = ((BatchSession) element).getCurrentRun();
			// An empty array when the session has no current run; otherwise that one run.
			return run == null ? new Object[0] : new Object[] { run };
		}
		if (element instanceof BatchRun) {
			return ((BatchRun) element).getDestinations().toArray();
		}
		// Any other node lists its own children; anything else is a leaf.
		if (element instanceof IBatchNode) {
			return ((IBatchNode) element).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// Only a batch supporting notifications reports its changes; otherwise the tree changes
		// only through the editor's own refreshView calls.
		if (getBatch() instanceof INotificationSupport) {
			((INotificationSupport) getBatch()).addNotificationListener(AttributeChangedEvent.ID, listenChange);
		}
		// getBatchSession creates the session here when needed.
		getBatchSession().addNotificationListener(AttributeChangedEvent.ID, listenChange);
	}

	@Override
	protected void basicStop() throws Exception {
		// Listeners are removed before the superclass stop, mirroring basicStart, which adds them
		// after the superclass start.
		if (getBatch() instanceof INotificationSupport) {
			((INotificationSupport) getBatch()).removeNotificationListener(AttributeChangedEvent.ID, listenChange);
		}
		if (batchSession != null) {
			batchSession.removeNotificationListener(AttributeChangedEvent.ID, listenChange);
		}
		super.basicStop();
	}

	@Override
	public void createComponent(IComponent parent) {
		// The parent component's implementation must be an SWT Composite for this cast.
		Composite composite = new Composite((Composite) parent.getImpl(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the vertical tool bar on the left, the tree filling the rest.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		// beside the tree: a row of all the editor's items runs past the window's edge
		ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.VERTICAL);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true));
		// Set before the tree exists; updateToolbar does nothing while this is null.
		toolbarItem = WidgetTools.build(this, toolBar, createToolbarWidget(), null);
		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public void dispose() {
				// nothing
			}

			// Roots and children both come from basicGetChildren, so the document input yields the
			// batch as the single root.
			public Object[] getChildren(Object element) {
				return basicGetChildren(element);
			}

			public Object[] getElements(Object input) {
				return basicGetChildren(input);
			}

			// No parent links are kept; the tree is only walked downward from the input.
			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				// hasChildren computes the whole child array of the element to see whether it is
				// empty.
				return basicGetChildren(element).length > 0;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// nothing
			}
		});
		treeViewer.setLabelProvider(new de.obvara.tools.swt.PresentationLabelProvider(composite.getDisplay()));
		treeViewer.addSelectionChangedListener(e -> updateToolbar());
		// A double click runs the open command, which skips selected elements that are not targets
		// with an existing file.
		treeViewer.addDoubleClickListener(e -> editorActionPerform(CMD_OPEN));
		// The popup menu gets its items from customizeMenu, with this editor passed as the
		// IMenuCustomizer.
		SWTStageTools.createDynamicPopupMenu(treeViewer.getControl(), this);
		treeViewer.setInput(getDocument());
		// Level 2 opens the batch, so its source group, destination group and session are visible.
		treeViewer.expandToLevel(2);
		// Set only after the tree and tool bar exist, wrapping the outer composite.
		setComponent(new SWTComponent(composite));
	}

	/**
	 * The tool bar of the editor.
	 */
	protected IWidgetDefinition createToolbarWidget() {
		WidgetDefinition root = new WidgetDefinition(null);
		root.setType(WidgetTools.TYPE_TOOLITEM);
		root.setComposite(true);
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), root);
		// One separated group holds save, refresh, start, pause, stop and show log, in that order.
		builder.startGroup(null, "separator"); //$NON-NLS-1$
		builder.createTrigger(CMD_SAVE);
		builder.createTrigger(CMD_REFRESH);
		builder.createTrigger(CMD_START);
		builder.createTrigger(CMD_PAUSE);
		builder.createTrigger(CMD_STOP);
		builder.createTrigger(CMD_SHOWLOG);
		builder.endGroup();
		return root;
	}

	/**
	 * The popup menu of the tree.
	 */
	public void customizeMenu(Menu menu) {
		// Built anew on each call: open, delete and explore, then properties in a separated flat
		// group.
		WidgetDefinition root = new WidgetDefinition(null);
		root.setType(WidgetTools.TYPE_MENUITEM);
		root.addStyle(WidgetTools.STYLE_FLAT);
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), root);
		builder.createTrigger(CMD_OPEN);
		builder.createTrigger(CMD_DELETE);
		builder.createTrigger(CMD_EXPLORE);
		builder.startGroup(null, "separator; flat"); //$NON-NLS-1$
		builder.createTrigger(CMD_PROPERTIES);
		builder.endGroup();
		WidgetTools.build(this, menu, root, null);
	}

	/**
	 * Registers the editor actions.
	 */
	protected void declareActions(IActionRegistry registry) {
		// Keys are derived from the id, so "start" reads "CommonBatchEditor.action.start.label"
		// and ".tip" and uses the icon "icons/action_start".
		for (String id : COMMANDS) {
			EditorAction action = new EditorAction(id, this);
			action.setLabel(PACKAGE.Messages.getMessage("CommonBatchEditor.action." + id + ".label")); //$NON-NLS-1$ //$NON-NLS-2$
			action.setTip(PACKAGE.Messages.getMessage("CommonBatchEditor.action." + id + ".tip")); //$NON-NLS-1$ //$NON-NLS-2$
			action.setIconName("icons/action_" + id); //$NON-NLS-1$
			registry.registerAction(action);
		}
	}

	protected void delete() {
		// Only source templates, actions and destination templates are removed; other selected
		// elements are skipped, and the tree refreshes once afterwards.
		for (Object element : getSelection().getElements()) {
			if (element instanceof BatchSourceTemplate) {
				getBatch().removeSourceTemplate((BatchSourceTemplate) element);
			} else if (element instanceof IBatchAction) {
				getBatch().removeAction((IBatchAction) element);
			} else if (element instanceof BatchDestinationTemplate) {
				getBatch().removeDestinationTemplate((BatchDestinationTemplate) element);
			}
		}
		refreshView();
	}

	/**
	 * Whether the editor action can be performed now.
	 */
	protected boolean editorActionIsEnabled(String actionID, IFunctorCall call) {
		// The run state is read once for all branches; a null state means no current run, which
		// disables start, pause and stop but leaves refresh enabled.
		BatchRun run = getBatchSession().getCurrentRun();
		BatchRunState state = run == null ? null : run.getState();
		if (CMD_OPEN.equals(actionID)) {
			return isEnabledOpen();
		} else if (CMD_DELETE.equals(actionID)) {
			return isEnabledDelete();
		} else if (CMD_PROPERTIES.equals(actionID) || CMD_EXPLORE.equals(actionID)) {
			return getSelection().getSize() == 1;
		} else if (CMD_ADDACTION.equals(actionID)) {
			return selectionSupportsAddAction(getSelection());
		} else if (CMD_START.equals(actionID)) {
			// Start needs a freshly initialized or a suspended run; pause needs a running one;
			// stop a running or suspended one.
			return state != null && (state.isInitialized() || state.isSuspended());
		} else if (CMD_PAUSE.equals(actionID)) {
			return state != null && state.isRunning();
		} else if (CMD_STOP.equals(actionID)) {
			return state != null && (state.isRunning() || state.isSuspended());
		} else if (CMD_REFRESH.equals(actionID)) {
			// Refresh is refused only while the state reports running.
			return state == null || !state.isRunning();
		} else if (CMD_SHOWLOG.equals(actionID)) {
			return run != null && run.getLogFile() != null && run.getLogFile().isFile();
		} else if (CMD_SHOWREPORT.equals(actionID)) {
			return run != null && run.getResult() instanceof IDocument;
		}
		// Ids without a rule here, such as save, save as, batch properties and the add commands,
		// are always enabled.
		return true;
	}

	/**
	 * Performs the editor action.
	 */
	protected Object editorActionPerform(String actionID) {
		// Any exception from a command is reported through the Reporter, and the tool bar is
		// updated afterwards either way.
		try {
			if (CMD_SAVE.equals(actionID)) {
				// Save invokes the document's save with empty arguments; save as passes the chosen
				// file under "locator".
				getDocument().invoke("save", Args.create()); //$NON-NLS-1$
			} else if (CMD_SAVEAS.equals(actionID)) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The filter is "*." plus the batch's default extension; a cancelled dialog
				// returns null and nothing is saved.
				dialog.setFilterExtensions(new String[] { "*." + Batch.DEFAULT_EXTENSION }); //$NON-NLS-1$
				String path = dialog.open();
				if (path != null) {
					IArgs args = Args.create();
					args.put("locator", new FileLocator(path)); //$NON-NLS-1$
					getDocument().invoke("save", args); //$NON-NLS-1$
				}
			} else if (CMD_BATCHPROPERTIES.equals(actionID)) {
				propertiesElement(getBatch(), false);
			} else if (CMD_ADDFILE.equals(actionID)) {
				String path = new FileDialog(getShell(), SWT.OPEN).open();
				if (path != null) {
					addFileSource(path, false);
				}
			} else if (CMD_ADDFOLDER.equals(actionID)) {
				String path = new DirectoryDialog(getShell()).open();
				if (path != null) {
					addFileSource(path, true);
				}
			} else if (CMD_ADDOPENDOCUMENTS.equals(actionID)) {
				getBatch().addSourceTemplate(new BatchOpenDocumentsSourceTemplate(getBatch()));
				refreshView();
			} else if (CMD_ADDACTION.equals(actionID)) {
				addAction();
			} else if (CMD_PROPERTIES.equals(actionID)) {
				propertiesElement(getSelection().getFirstElement(), false);
			} else if (CMD_DELETE.equals(actionID)) {
				delete();
			} else if (CMD_OPEN.equals(actionID)) {
				open();
			} else if (CMD_REFRESH.equals(actionID)) {
				// Refresh creates a new run with empty arguments and initializes the session;
				// start is enabled once that run's state reports initialized.
				getBatchSession().createRun(Args.create());
				getBatchSession().initialize();
				refreshView();
			} else if (CMD_START.equals(actionID)) {
				startRun();
			} else if (CMD_PAUSE.equals(actionID)) {
				// Pause and stop act on the current run, which their enable rules require to
				// exist.
				getBatchSession().getCurrentRun().suspend();
			} else if (CMD_STOP.equals(actionID)) {
				getBatchSession().getCurrentRun().stop();
			} else if (CMD_SHOWLOG.equals(actionID)) {
				// The run's log file is opened as a document through a file locator.
				File log = getBatchSession().getCurrentRun().getLogFile();
				ViewerTools.open(DocumentTools.createFromLocator(new FileLocator(log), Args.create()));
			} else if (CMD_SHOWREPORT.equals(actionID)) {
				ViewerTools.open((IDocument) getBatchSession().getCurrentRun().getResult());
			} else if (CMD_EXPLORE.equals(actionID)) {
				explore(getSelection().getFirstElement());
			}
		} catch (Exception e) {
			Reporter.get().reportError(PACKAGE.Messages.getString("CommonBatchEditor.error.title"), //$NON-NLS-1$
					e.getMessage(), e, 0);
		}
		// Runs after success and after failure, so item states follow the changed run.
		updateToolbar();
		return null;
	}

	/**
	 * Opens the document in a viewer.
	 */
	protected void elementOpenViewer(IBatchTarget node, IDocument document) {
		// Subclass hook; this default ignores the target and opens the document.
		ViewerTools.open(document);
	}

	protected void explore(Object element) {
		File file = null;
		if (element instanceof IBatchNode) {
			file = ((IBatchNode) element).getPathResolved();
		} else if (element instanceof Batch) {
			file = ((Batch) element).getPathResolved();
		} else if (element instanceof BatchFileSourceTemplate) {
			file = ((BatchFileSourceTemplate) element).getPathResolved();
		}
		// Walks up to the nearest existing directory, so "/out/a/report.pdf" opens "/out/a" when
		// that folder exists; with no existing ancestor nothing is launched.
		while (file != null && !file.isDirectory()) {
			file = file.getParentFile();
		}
		if (file != null) {
			new ExplorerLauncher().launch(file.getAbsolutePath());
		}
	}

	public synchronized IActionRegistry getActionRegistry() {
		// Registry and actions are made on the first request; synchronized so concurrent first
		// calls create them only once.
		if (actionRegistry == null) {
			actionRegistry = new StandardActionRegistry();
			declareActions(actionRegistry);
		}
		return actionRegistry;
	}

	/**
	 * The batch of the document.
	 */
	public Batch getBatch() {
		// The document's implementation object is the batch.
		return getDocument().getImpl();
	}

	/**
	 * The session running the batch.
	 */
	public synchronized BatchSession getBatchSession() {
		// Synchronized lazy creation; the session is bound to the batch returned at that moment.
		if (batchSession == null) {
			batchSession = new BatchSession(getBatch());
		}
		return batchSession;
	}

	public ISelection getSelection() {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			// An empty selection while the tree is missing or disposed, so enable checks and
			// commands work before createComponent.
			return new EmptySelection();
		}
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		if (selection.isEmpty()) {
			return new EmptySelection();
		}
		if (selection.size() == 1) {
			return new SingleObjectSelection(selection.getFirstElement());
		}
		// The selected elements are copied into a list that the returned selection reads from.
		final List<Object> elements = new ArrayList<Object>(selection.toList());
		return new ISelection() {
			public List getElements() {
				return elements;
			}

			public Object getFirstElement() {
				return elements.get(0);
			}

			public int getSize() {
				return elements.size();
			}

			public boolean isEmpty() {
				return elements.isEmpty();
			}

			public List toList() {
				return elements;
			}
		};
	}

	public Shell getShell() {
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			return treeViewer.getControl().getShell();
		}
		// Without a usable tree, dialogs get the shell from SWTStageTools.getParentShellOrDefault.
		return SWTStageTools.getParentShellOrDefault();
	}

	protected boolean isEnabledDelete() {
		ISelection selection = getSelection();
		if (selection.isEmpty()) {
			return false;
		}
		// Delete needs every selected element to be removable; a single run or target in the
		// selection disables it.
		for (Object element : selection.getElements()) {
			if (!(element instanceof BatchSourceTemplate || element instanceof IBatchAction
					|| element instanceof BatchDestinationTemplate)) {
				return false;
			}
		}
		return true;
	}

	protected boolean isEnabledOpen() {
		ISelection selection = getSelection();
		if (selection.isEmpty()) {
			return false;
		}
		// Open needs at least one selected target whose resolved path is an existing file; other
		// selected elements do not disable it.
		for (Object element : selection.getElements()) {
			if (element instanceof IBatchTarget) {
				File file = ((IBatchTarget) element).getPathResolved();
				if (file != null && file.isFile()) {
					return true;
				}
			}
		}
		return false;
	}

	protected void open() {
		for (Object element : getSelection().getElements()) {
			if (!(element instanceof IBatchTarget)) {
				continue;
			}
			IBatchTarget target = (IBatchTarget) element;
			File file = target.getPathResolved();
			// Targets without an existing file are skipped, the same test isEnabledOpen uses.
			if (file == null || !file.isFile()) {
				continue;
			}
			try {
				IDocument document = DocumentTools.createFromLocator(new FileLocator(file), Args.create());
				if (document != null) {
					elementOpenViewer(target, document);
				}
			} catch (Exception e) {
				// A failure on one target is logged as a warning and the loop goes on with the
				// next.
				LogTools.getLogger(CommonBatchEditor.class).log(Level.WARN, "can not open " + file, e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Shows the properties of the element.
	 */
	protected void propertiesElement(Object element, boolean expandAll) {
		if (element == null) {
			return;
		}
		Object component = getComponent();
		// The properties get the editor's component as parent, or null when it is not an
		// IComponent.
		PropertiesTools.showProperties(component instanceof IComponent ? (IComponent) component : null, element,
				null, expandAll);
		// The batch is marked changed after every properties call, whether or not anything was
		// edited.
		getBatch().setChanged(true);
		refreshView();
	}

	/**
	 * Shows the tree again (in the UI thread).
	 */
	protected void refreshView() {
		// A local copy, so the queued runnable works on the tree present when it was scheduled.
		final TreeViewer viewer = treeViewer;
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		// asyncExec queues the refresh on the display thread, so listeners and the batch thread
		// can call this.
		viewer.getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!viewer.getControl().isDisposed()) {
					// Expansion is captured before refresh and set again after it, keeping open
					// branches open where their elements are found again.
					Object[] expanded = viewer.getExpandedElements();
					viewer.refresh();
					viewer.setExpandedElements(expanded);
					updateToolbar();
				}
			}
		});
	}

	/**
	 * Whether an action can be added with the selection; always by default.
	 */
	protected boolean selectionSupportsAddAction(ISelection selection) {
		// Subclasses can restrict adding an action by selection.
		return true;
	}

	public void setSelection(ISelection selection) {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}
		// A null or empty selection clears the tree's selection; true makes the tree reveal the
		// selected items.
		treeViewer.setSelection(selection == null || selection.isEmpty() ? StructuredSelection.EMPTY
				: new StructuredSelection(selection.getElements()), true);
	}

	/**
	 * Runs (or resumes) the prepared run in the background.
	 */
	protected void startRun() throws BatchException {
		final BatchSession session = getBatchSession();
		BatchRun run = session.getCurrentRun();
		// A suspended run is resumed in place rather than performed again on a new thread.
		if (run != null && run.getState().isSuspended()) {
			session.resume();
			return;
		}
		// Otherwise session.perform runs on a new thread named "batch " plus the batch name, so
		// the UI thread is not blocked.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					session.perform();
				} catch (Exception e) {
					Reporter.get().reportError(PACKAGE.Messages.getString("CommonBatchEditor.error.title"), //$NON-NLS-1$
							e.getMessage(), e, 0);
				} finally {
					// Refreshes whether the run finished or failed, so the tree shows the final
					// state.
					refreshView();
				}
			}
		}, "batch " + getBatch().getName()); //$NON-NLS-1$
		// A daemon thread does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

	protected void updateToolbar() {
		if (toolbarItem != null) {
			// Touches every tool bar item so each one picks up changed action states.
			toolbarItem.touchAll();
		}
	}
}
