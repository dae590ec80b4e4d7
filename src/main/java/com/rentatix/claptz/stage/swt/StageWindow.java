/*
 * Builds the SWT main window in open() and lets other threads add, remove and query the view parts
 * in its three tab folders, with each such call run in the UI thread through syncExec. The
 * position in a part's layout info picks its tab folder, and its content comes from a component
 * created by reflection. Adding or closing a tab then refreshes the sash weights and the tool bar,
 * in that order. createMenus reads the declared entries once into menus, which createToolBar and
 * startTool read later, so open() must build the menus first. Each tool bar update works out
 * again, from the current subject and the last validation result, which entries are enabled, the
 * contributed items and the zoom box target.
 */
package com.rentatix.claptz.stage.swt;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.common.preferences.swt.PreferencesTools;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.stage.swt.StageEntries.StageEntry;
import com.rentatix.claptz.stage.swt.StageEntries.StageMenu;
import com.rentatix.claptz.stage.swt.StageEntries.ToolEntry;
import com.rentatix.security.app.validation.ValidationTools;
import com.rentatix.security.app.validation.info.SignatureInfo;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.swt.viewer.common.ReporterViewer;
import de.obvara.tools.action.IAction;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.ui.ZoomSelectorHookup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * The SWT application window: a menu bar and a tool bar with the entries the instruments declare
 * ({@link StageEntries}), three tab areas, the documents in the center and the detail parts
 * west and east of them, and a status line showing what is reported ({@link ReporterViewer}). A
 * viewer shown gets a session of the window's current tool (the first one the declared default
 * tool); while the window is open it asks the user for the activities that need an answer
 * ({@link StageActivityHandler}).
 */
public class StageWindow implements IApplicationWindow {

	private static final ILogger Log = LogTools.getLogger(StageWindow.class);

	/**
	 * Calls the first public method, in getMethods() order, whose name and parameter count match.
	 * The argument types are not checked beforehand.
	 */
	static protected Object invoke(Object target, String name, Object... args) throws InvocationTargetException {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					// An exception thrown by the method itself arrives already wrapped in an
					// InvocationTargetException and propagates unchanged.
					return method.invoke(target, args);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					// Access and argument mismatches are wrapped too, so callers catch a single
					// exception type; its cause then is the reflection failure, not one the method
					// threw.
					throw new InvocationTargetException(e);
				}
			}
		}
		// No matching method gives null, the same as a method that returns null or is void.
		// Callers such as labelOf and closeItem treat a missing method as nothing to do.
		return null;
	}

	/**
	 * Synchronized accessors guard this map. setAttribute removes the key on a null value, so the
	 * map never holds null values.
	 */
	private final Map<Object, Object> attributes = new HashMap<>();

	/**
	 * Holds the documents. Only its selection drives activation, the subject and the tab popup
	 * menu.
	 */
	private CTabFolder center;

	/**
	 * Holds the contributed items for the current context. updateToolBar disposes it and creates
	 * it again each time, so it is always the last child of toolBars.
	 */
	private ToolBar contributionBar;

	/**
	 * Empty until createMenus fills it from the instrument registry; createToolBar and startTool
	 * read it later.
	 */
	private List<StageMenu> menus = new ArrayList<>();

	/**
	 * Holds the last validation returned by an entry. While set, it becomes the tool bar
	 * contribution context and supplies the "state" call arg; a change of the center selection
	 * clears it.
	 */
	private IVSSignedDocument validation;

	/**
	 * Holds the window's SWT component wrapping the shell. It stays null before open() and when
	 * open() could not create it.
	 */
	private Object component;

	private final Display display;

	private CTabFolder east;

	private SashForm sash;

	/**
	 * Null until open(), which is why isDisposed and basicGetViewParts check for null first.
	 */
	private Shell shell;

	private final String title;

	/**
	 * Null until createToolBar runs. updateToolBar does nothing while it is null or disposed.
	 */
	private Composite toolBars;

	private ZoomSelectorHookup zoomHookup;

	private CTabFolder west;

	public StageWindow(Display display, String title) {
		this.display = display;
		this.title = title;
	}

	@Override
	public void addViewPart(IViewPart viewPart) {
		syncExec(() -> {
			basicAddViewPart(viewPart);
			return null;
		});
	}

	/**
	 * Show a tab with a message in the center area (a document that could not be shown).
	 */
	public void addMessage(String label, String message) {
		syncExec(() -> {
			if (isDisposed()) {
				return null;
			}
			CTabItem item = new CTabItem(center, SWT.CLOSE);
			item.setText(label);
			Text text = new Text(center, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
			text.setText(message);
			item.setControl(text);
			center.setSelection(item);
			return null;
		});
	}

	/**
	 * Holds the part last activated by activateSelected; it is compared by identity so that the
	 * same part is not activated twice.
	 */
	private Object activePart;

	/**
	 * The view part of the selected center tab becomes the active one (the one before is
	 * deactivated).
	 */
	protected void activateSelected() {
		// A center folder without tabs gives null here, so the current part is deactivated and
		// none is activated.
		CTabItem selected = center.getSelection();
		Object part = selected == null ? null : selected.getData();
		if (part == activePart) {
			return;
		}
		// The old part is deactivated before the new one is activated, so two parts are never
		// active at once.
		if (activePart instanceof IActivateDeactivate) {
			((IActivateDeactivate) activePart).deactivate();
		}
		activePart = part;
		if (part instanceof IActivateDeactivate) {
			((IActivateDeactivate) part).activate();
		}
	}

	protected void basicAddViewPart(IViewPart viewPart) {
		if (isDisposed()) {
			return;
		}
		// A part with no layout info, or with an unknown position, goes to the center folder.
		CTabFolder folder = folderFor(viewPart.getLayoutInfo());
		CTabItem item = new CTabItem(folder, SWT.CLOSE);
		// The tab's data is the part itself. closeItem, removeViewPart, basicGetViewParts and
		// showTabMenu all find parts through this data.
		item.setData(viewPart);
		item.setText(labelOf(viewPart));
		Composite composite = new Composite(folder, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		item.setControl(composite);
		try {
			// Passes the part the SWT component wrapping its composite. A part without a
			// one-argument createComponent method is skipped silently, because invoke returns
			// null.
			invoke(viewPart, "createComponent", createComponent(composite)); //$NON-NLS-1$
		} catch (Exception e) {
			// A failure leaves the tab in place with an empty composite instead of removing it.
			Log.log(Level.SEVERE, "view part " + viewPart + " has no component", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		composite.layout(true, true);
		// A selection set from code does not send SWT.Selection, so the center listener set up in
		// open() does not run. The activation that listener would do is therefore done right here.
		folder.setSelection(item);
		if (folder == center) {
			activateSelected();
		}
		// A part added to the west or east folder makes that folder visible and gives it a weight.
		updateSash();
		startTool(viewPart);
		updateToolBar();
	}

	/**
	 * Wrap <code>composite</code> as an <code>IComponent</code> (a <code>SWTComponent</code>).
	 */
	protected Object createComponent(Composite composite) throws ReflectiveOperationException {
		// Loaded by name with this class's loader and initialized. The first public one-argument
		// constructor that accepts the given composite is used, so open() can pass the shell as
		// well.
		Class<?> clazz = Class.forName("com.rentatix.claptz.common.ui.swt.SWTComponent", true, //$NON-NLS-1$
				getClass().getClassLoader());
		for (Constructor<?> constructor : clazz.getConstructors()) {
			if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(composite)) {
				return constructor.newInstance(composite);
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "(Composite)"); //$NON-NLS-1$
	}

	protected void createMenus() {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		// SWT.MOD1 is Ctrl on most platforms and Command on macOS; the text after the tab only
		// labels the item.
		Menu file = submenu(bar, "&File"); //$NON-NLS-1$
		item(file, "&Open...\tCtrl+O", SWT.MOD1 + 'O', this::openDialog); //$NON-NLS-1$
		item(file, "&Close\tCtrl+W", SWT.MOD1 + 'W', () -> { //$NON-NLS-1$
			CTabItem selected = center.getSelection();
			if (selected != null) {
				closeItem(selected);
			}
		});
		new MenuItem(file, SWT.SEPARATOR);
		item(file, "E&xit\tCtrl+Q", SWT.MOD1 + 'Q', this::stop); //$NON-NLS-1$
		// This must run before createToolBar and startTool, which both walk these menus.
		menus = StageEntries.readMenus(InstrumentRegistry.get());
		for (StageMenu declared : menus) {
			Menu menu = submenu(bar, declared.getLabel());
			for (StageEntry entry : declared.getEntries()) {
				// An entry without an action marks a separator.
				if (entry.getAction() == null) {
					new MenuItem(menu, SWT.SEPARATOR);
					continue;
				}
				// Tool entries are radio items, so the active tool shows as checked once
				// updateItems sets the selection.
				MenuItem menuItem = new MenuItem(menu, entry.getAction() instanceof ToolEntry ? SWT.RADIO : SWT.PUSH);
				String text = entry.getLabel();
				int accelerator = parseShortcut(entry.getShortcut());
				// A shortcut that parses to 0 gets neither an accelerator nor a suffix on its
				// label.
				if (accelerator != 0) {
					menuItem.setAccelerator(accelerator);
					text = text + "\t" + entry.getShortcut(); //$NON-NLS-1$
				}
				menuItem.setText(text);
				menuItem.setData(entry);
				menuItem.addListener(SWT.Selection, e -> perform(entry));
			}
			// Enabled and checked states are worked out again each time the menu opens, for the
			// subject at that moment.
			menu.addListener(SWT.Show, e -> updateItems(menu.getItems()));
		}
		Menu window = submenu(bar, "&Window"); //$NON-NLS-1$
		item(window, "&Minimize", 0, this::minimize); //$NON-NLS-1$
		new MenuItem(window, SWT.SEPARATOR);
		item(window, "&Preferences...", 0, () -> PreferencesTools.openPreferences(shell, null)); //$NON-NLS-1$
	}

	/**
	 * The args of a call of a menu or tool bar entry: the window, its subject and document (see
	 * {@link StageEntries#createCallArgs(IApplicationWindow)}) and the state of the last
	 * validation shown ("state", its first signature).
	 */
	protected IArgs createCallArgs() {
		// Each container is scanned in order, and the first entry state of the first one that has
		// any entry states becomes "state". If no container has entry states, the key is not put.
		IArgs args = StageEntries.createCallArgs(this);
		if (validation != null) {
			for (IVSSignatureContainer container : validation.getSignatureContainerStates()) {
				if (!container.getEntryStates().isEmpty()) {
					args.put("state", container.getEntryStates().get(0)); //$NON-NLS-1$
					break;
				}
			}
		}
		return args;
	}

	/**
	 * The tool bar: the declared entries marked for it, then the entries the widget contributions
	 * offer for the subject (or for the validation shown).
	 */
	protected void createToolBar() {
		// The row wraps and holds, in order: one tool bar per declared menu with tool bar entries,
		// the zoom combo, the status labels, and the contribution bar that updateToolBar appends
		// at the end.
		toolBars = new Composite(shell, SWT.NONE);
		toolBars.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		layout.center = true;
		toolBars.setLayout(layout);
		for (StageMenu declared : menus) {
			ToolBar toolBar = null;
			for (StageEntry entry : declared.getEntries()) {
				if (entry.getAction() == null || !entry.isToolbar()) {
					continue;
				}
				// The tool bar is created lazily, so a menu without tool bar entries adds no empty
				// bar to the row.
				if (toolBar == null) {
					toolBar = new ToolBar(toolBars, SWT.FLAT | SWT.RIGHT);
				}
				ToolItem toolItem = new ToolItem(toolBar, entry.getAction() instanceof ToolEntry ? SWT.RADIO : SWT.PUSH);
				toolItem.setText(entry.getLabel());
				toolItem.setData(entry);
				toolItem.addListener(SWT.Selection, e -> {
					// SWT sends Selection both to the radio item being unchecked and to the one
					// being checked. This condition skips the unchecked one, so a tool switch
					// performs only the new entry.
					if (!(toolItem.getStyle() == SWT.RADIO && !toolItem.getSelection())) {
						perform(entry);
					}
				});
			}
		}
		zoomHookup = new ZoomSelectorHookup(new StageZoomSelector(toolBars));
		// Status objects turn into labels whose text and tip updateToolBar fills in, but only for
		// objects that implement IPresentationSupport.
		for (Object status : StageEntries.readStatus(InstrumentRegistry.get())) {
			Label label = new Label(toolBars, SWT.NONE);
			label.setData(status);
			if (status instanceof MouseListener) {
				label.addMouseListener((MouseListener) status);
			}
		}
	}

	/**
	 * Perform the entry (in the UI thread); a wizard's result that is a validation is shown (its
	 * state dialog, then in the tool bar), failures are reported.
	 */
	protected void perform(StageEntry entry) {
		IAction action = entry.getAction();
		try {
			// Each call gets fresh args, so it sees the current subject and the current validation
			// state.
			FunctorCall call = new FunctorCall(this, createCallArgs());
			// a shortcut reaches an entry whose menu was not shown for the current subject
			if (!action.isEnabled(call)) {
				// This return also skips the tool bar update at the end.
				return;
			}
			Object result = action.perform(call);
			if (result instanceof IVSSignedDocument) {
				// Keeps the validation, so the updateToolBar below uses it as the contribution
				// context.
				validation = (IVSSignedDocument) result;
				ValidationTools.showState(validation);
			}
		} catch (FunctorCancelledException e) {
			// the user cancelled
		} catch (Exception | LinkageError e) {
			Log.log(Level.WARN, "menu entry " + entry.getLabel() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			// String.valueOf turns an exception without a message into the text "null" rather than
			// failing.
			Reporter.get().reportError(entry.getLabel(), String.valueOf(e.getMessage()), e, 0);
		}
		// Runs after success, cancellation and failure alike, since an action may have changed the
		// subject or the tool.
		updateToolBar();
	}

	/**
	 * The accelerator of a shortcut ("Ctrl+P", "PageDown"), 0 for none.
	 */
	protected static int parseShortcut(String shortcut) {
		// Both names match regardless of case, so "pagedown" also gives SWT.PAGE_DOWN. Any other
		// text goes to WidgetTools.
		if ("PageDown".equalsIgnoreCase(shortcut)) { //$NON-NLS-1$
			return SWT.PAGE_DOWN;
		} else if ("PageUp".equalsIgnoreCase(shortcut)) { //$NON-NLS-1$
			return SWT.PAGE_UP;
		}
		return WidgetTools.parseShortcut(shortcut);
	}

	/**
	 * Give a viewer a session of the window's current tool; the first viewer starts the default
	 * tool (declared with <code>default="true"</code>).
	 */
	@SuppressWarnings("rawtypes")
	protected void startTool(IViewPart viewPart) {
		if (!(viewPart instanceof IViewer)) {
			return;
		}
		try {
			// When a tool is already current, the method always returns early, so the default tool
			// is started only while no tool is current.
			CommonTool current = ToolStack.get(this).getCurrent();
			if (current != null) {
				// A viewer the current tool does not support gets no session at all.
				if (current.supports((IProcessor) viewPart)) {
					current.startSession((IViewer) viewPart);
				}
				return;
			}
			for (StageMenu declared : menus) {
				for (StageEntry entry : declared.getEntries()) {
					// The first entry marked as the default tool, across all menus in declared
					// order, is the one activated.
					if (entry.isDefaultTool()) {
						((ToolEntry) entry.getAction()).activate(this);
						return;
					}
				}
			}
		} catch (Exception | LinkageError e) {
			// Any failure, a cast included, is only logged; the viewer then stays without a tool.
			Log.log(Level.WARN, "no tool for " + viewPart, e); //$NON-NLS-1$
		}
	}

	/**
	 * Enable and check the entries' widgets for the current subject.
	 */
	protected void updateItems(Widget[] items) {
		// The args are computed once and shared by all items, with each item getting its own
		// FunctorCall over them.
		IArgs args = createCallArgs();
		for (Widget item : items) {
			if (!(item.getData() instanceof StageEntry)) {
				continue;
			}
			IAction action = ((StageEntry) item.getData()).getAction();
			FunctorCall call = new FunctorCall(this, args);
			boolean enabled;
			boolean checked;
			try {
				enabled = action.isEnabled(call);
				checked = action.isChecked(call);
			} catch (RuntimeException | LinkageError e) {
				// An action that throws shows as disabled and unchecked instead of breaking the
				// whole update.
				enabled = false;
				checked = false;
			}
			if (item instanceof MenuItem) {
				((MenuItem) item).setEnabled(enabled);
				((MenuItem) item).setSelection(checked);
			} else if (item instanceof ToolItem) {
				((ToolItem) item).setEnabled(enabled);
				((ToolItem) item).setSelection(checked);
			}
		}
	}

	/**
	 * Update the tool bar for the subject: the entries' states and the contributed items.
	 */
	protected void updateToolBar() {
		// This guard makes the method safe to call before open() has built the tool bar and after
		// the shell is gone.
		if (toolBars == null || toolBars.isDisposed()) {
			return;
		}
		if (contributionBar != null) {
			// The old bar is disposed first, so the loop below sees only the declared tool bars,
			// labels and the zoom combo.
			contributionBar.dispose();
		}
		for (Control bar : toolBars.getChildren()) {
			if (bar instanceof ToolBar) {
				updateItems(((ToolBar) bar).getItems());
			} else if (bar instanceof Label && bar.getData() instanceof IPresentationSupport) {
				IPresentationSupport status = (IPresentationSupport) bar.getData();
				((Label) bar).setText(String.valueOf(status.getLabel()));
				bar.setToolTipText(status.getTip());
			}
		}
		contributionBar = new ToolBar(toolBars, SWT.FLAT | SWT.RIGHT);
		IApplicationSubject subject = getSubject();
		// The zoom combo is bound only to a paged viewer; null unbinds it for any other subject.
		zoomHookup.setViewer(subject instanceof IPagedViewer ? subject : null);
		// A validation result takes precedence over the subject. For example, after signing, the
		// tool bar offers the signature items until the center selection changes.
		Object context = validation != null ? new SignatureInfo(validation) : subject;
		if (context != null) {
			try {
				WidgetContributionTools.customizeToolbar(contributionBar, context, null);
			} catch (RuntimeException | LinkageError e) {
				Log.log(Level.WARN, "tool bar contributions for " + context + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// The row has changed its children, so the whole shell is laid out again.
		shell.layout(true, true);
	}

	protected void closeItem(CTabItem item) {
		// The data and the control are read before disposing the item, because disposing a
		// CTabItem leaves its control alive.
		Object part = item.getData();
		Control control = item.getControl();
		item.dispose();
		if (part != null) {
			try {
				// Unlike removeViewPart, closing a tab calls the part's stop method when it has
				// one.
				invoke(part, "stop"); //$NON-NLS-1$
			} catch (InvocationTargetException e) {
				// The cause is logged because the wrapper itself carries no detail.
				Log.log(Level.WARN, "stopping " + part + " failed", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		updateSash();
		updateToolBar();
	}

	protected CTabFolder folderFor(ILayoutInfo layoutInfo) {
		// "W" and "N" go to the west folder, "E" and "S" to the east folder. Any other position,
		// null included, goes to the center.
		String position = layoutInfo == null ? "C" : layoutInfo.getPosition(); //$NON-NLS-1$
		if ("W".equals(position) || "N".equals(position)) { //$NON-NLS-1$ //$NON-NLS-2$
			return west;
		} else if ("E".equals(position) || "S".equals(position)) { //$NON-NLS-1$ //$NON-NLS-2$
			return east;
		}
		return center;
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public Object getComponent() {
		return component;
	}

	public Shell getShell() {
		return shell;
	}

	@Override
	public IApplicationSubject getSubject() {
		// The first subject in basicGetViewParts order wins, so the selected center part comes
		// before all others.
		return syncExec(() -> {
			for (IViewPart part : basicGetViewParts()) {
				if (part instanceof IApplicationSubject) {
					return (IApplicationSubject) part;
				}
			}
			return null;
		});
	}

	protected List<IViewPart> basicGetViewParts() {
		List<IViewPart> result = new ArrayList<>();
		// Before open() or after disposal the list is empty rather than null.
		if (shell == null || shell.isDisposed()) {
			return result;
		}
		CTabItem selected = center.getSelection();
		if (selected != null && selected.getData() instanceof IViewPart) {
			result.add((IViewPart) selected.getData());
		}
		// After the selected center part, the remaining parts follow in center, west, east order;
		// the selected item is skipped so it appears once.
		for (CTabFolder folder : new CTabFolder[] { center, west, east }) {
			for (CTabItem item : folder.getItems()) {
				if (item != selected && item.getData() instanceof IViewPart) {
					result.add((IViewPart) item.getData());
				}
			}
		}
		return result;
	}

	@Override
	public IViewPart[] getViewParts() {
		List<IViewPart> parts = syncExec(this::basicGetViewParts);
		return parts.toArray(new IViewPart[parts.size()]);
	}

	public boolean isDisposed() {
		// This is also true before open() has been called.
		return shell == null || shell.isDisposed();
	}

	protected MenuItem item(Menu menu, String text, int accelerator, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		// An accelerator of 0 means no accelerator.
		if (accelerator != 0) {
			item.setAccelerator(accelerator);
		}
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	protected String labelOf(IViewPart viewPart) {
		// getLabel is tried before getName, and a null or empty result moves on to the next one.
		// If neither gives text, the simple class name is used.
		for (String getter : new String[] { "getLabel", "getName" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Object label = invoke(viewPart, getter);
				if (label != null && !label.toString().isEmpty()) {
					return label.toString();
				}
			} catch (InvocationTargetException e) {
				// try the next
			}
		}
		return viewPart.getClass().getSimpleName();
	}

	@Override
	public void minimize() {
		syncExec(() -> {
			if (!isDisposed()) {
				shell.setMinimized(true);
			}
			return null;
		});
	}

	/**
	 * Create and show the shell; call in the UI thread.
	 */
	public void open() {
		// The build order is fixed: menus before the tool bar (it reads menus), then the sash,
		// then the status line at the bottom of the one-column grid.
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(title);
		GridLayout shellLayout = new GridLayout(1, false);
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;
		shell.setLayout(shellLayout);
		createMenus();
		createToolBar();
		sash = new SashForm(shell, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// These three folders are created in the same order as the weights array in updateSash.
		west = new CTabFolder(sash, SWT.BORDER);
		center = new CTabFolder(sash, SWT.BORDER);
		east = new CTabFolder(sash, SWT.BORDER);
		CTabFolder2Adapter closer = new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				// Vetoing the close keeps the folder from disposing the item itself; closeItem
				// disposes it, stops the part and disposes its control.
				event.doit = false;
				closeItem((CTabItem) event.item);
			}
		};
		for (CTabFolder folder : new CTabFolder[] { west, center, east }) {
			folder.addCTabFolder2Listener(closer);
		}
		center.addListener(SWT.MenuDetect, this::showTabMenu);
		center.addListener(SWT.Selection, e -> {
			activateSelected();
			// A new document selection drops the validation shown, so the tool bar goes back to
			// the subject's contributions.
			validation = null;
			updateToolBar();
		});
		updateSash();
		// the status line: what is reported while the window is open (failures, messages)
		ReporterViewer reporter = new ReporterViewer(shell, SWT.NONE);
		reporter.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Reports go to this window's status line until the shell is disposed.
		Reporter.set(reporter);
		try {
			component = createComponent(shell);
		} catch (ReflectiveOperationException | LinkageError e) {
			// The window still opens without the component; getComponent then answers null.
			Log.log(Level.WARN, "window component unavailable: " + e); //$NON-NLS-1$
		}
		shell.addListener(SWT.Activate, e -> ApplicationTools.activateApplicationWindow(this));
		// Undoes each global registration made in this method, so no reporter or activity handler
		// outlives the window.
		shell.addListener(SWT.Dispose, e -> {
			ApplicationTools.removeApplicationWindow(this);
			zoomHookup.dispose();
			CommonActivity.setActivityHandler(RequestConfirmation.TAG, null);
			Reporter.set(null);
		});
		// activities that ask the user (confirmations, alerts) are shown by this window
		CommonActivity.setActivityHandler(RequestConfirmation.TAG, new StageActivityHandler(display));
		shell.setSize(1100, 800);
		// The window is registered as active before it opens, not only on a later SWT.Activate.
		ApplicationTools.activateApplicationWindow(this);
		shell.open();
		// GTK widens the window to the menu bar's minimum width; asking for that size keeps GTK laying it out
		display.asyncExec(() -> {
			if (!shell.isDisposed()) {
				shell.setSize(shell.getSize());
			}
		});
	}

	protected void openDialog() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		// A cancelled dialog returns null; otherwise every selected file is opened relative to the
		// chosen directory.
		if (dialog.open() == null) {
			return;
		}
		for (String name : dialog.getFileNames()) {
			StageUI.openDocument(this, new java.io.File(dialog.getFilterPath(), name).getPath());
		}
	}

	@Override
	public synchronized void removeAttribute(Object key) {
		attributes.remove(key);
	}

	@Override
	public void removeViewPart(IViewPart viewPart) {
		syncExec(() -> {
			for (CTabFolder folder : new CTabFolder[] { center, west, east }) {
				for (CTabItem item : folder.getItems()) {
					// Parts are matched by identity, in all three folders.
					if (item.getData() == viewPart) {
						Control control = item.getControl();
						item.dispose();
						if (control != null && !control.isDisposed()) {
							control.dispose();
						}
					}
				}
			}
			updateSash();
			updateToolBar();
			return null;
		});
	}

	@Override
	public synchronized void setAttribute(Object key, Object value) {
		// A null value removes the key, so getAttribute answers null for both cases.
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	@Override
	public void stop() {
		syncExec(() -> {
			if (!isDisposed()) {
				// Closing the shell disposes it, which runs the dispose listener set up in open().
				shell.close();
			}
			return null;
		});
	}

	/**
	 * The popup menu of a document tab: the entries contributed for its document selected in its
	 * viewer (e.g. the document properties).
	 */
	protected void showTabMenu(Event event) {
		// MenuDetect gives display coordinates, so they are converted to the folder's own
		// coordinates before looking up the tab.
		CTabItem item = center.getItem(center.toControl(event.x, event.y));
		if (item == null || !(item.getData() instanceof IViewer)) {
			return;
		}
		IViewer<?, ?, ?> viewer = (IViewer<?, ?, ?>) item.getData();
		// The tab's document is the selection. A null menu means nothing was contributed and no
		// menu shows.
		Menu menu = WidgetContributionTools.createMenu(center, viewer, new SingleObjectSelection(viewer.getDocument()), null);
		if (menu != null) {
			menu.setVisible(true);
		}
	}

	protected Menu submenu(Menu bar, String text) {
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(text);
		// The dropdown belongs to the shell, and the cascade item opens it.
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}

	/**
	 * Run <code>task</code> in the UI thread and answer its result.
	 */
	protected <T> T syncExec(Supplier<T> task) {
		// A disposed display gives null without running the task.
		if (display.isDisposed()) {
			return null;
		}
		// Inside the UI thread the task runs directly; display.syncExec from that thread would
		// otherwise only queue and wait for it.
		if (Display.getCurrent() == display) {
			return task.get();
		}
		AtomicReference<T> result = new AtomicReference<>();
		// The reference carries the result out of the UI thread's runnable to the caller.
		display.syncExec(() -> result.set(task.get()));
		return result.get();
	}

	protected void updateSash() {
		if (sash == null || sash.isDisposed()) {
			return;
		}
		boolean hasWest = west.getItemCount() > 0;
		boolean hasEast = east.getItemCount() > 0;
		west.setVisible(hasWest);
		east.setVisible(hasEast);
		// A folder without tabs is hidden and gets weight 0. For example, tabs in the west folder
		// only give {25, 100, 0}, about a fifth of the width to the west.
		sash.setWeights(new int[] { hasWest ? 25 : 0, 100, hasEast ? 25 : 0 });
		sash.layout(true);
	}

}
