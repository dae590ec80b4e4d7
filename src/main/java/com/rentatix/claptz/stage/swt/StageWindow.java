package com.rentatix.claptz.stage.swt;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.common.preferences.swt.PreferencesTools;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The SWT application window: a menu bar and three tab areas, the documents in the center and the
 * detail parts west and east of them.
 */
public class StageWindow implements IApplicationWindow {

	private static final ILogger Log = LogTools.getLogger(StageWindow.class);

	static protected Object invoke(Object target, String name, Object... args) throws InvocationTargetException {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					return method.invoke(target, args);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new InvocationTargetException(e);
				}
			}
		}
		return null;
	}

	private final Map<Object, Object> attributes = new HashMap<>();

	private CTabFolder center;

	private Object component;

	private final Display display;

	private CTabFolder east;

	private SashForm sash;

	private Shell shell;

	private final String title;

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

	protected void basicAddViewPart(IViewPart viewPart) {
		if (isDisposed()) {
			return;
		}
		CTabFolder folder = folderFor(viewPart.getLayoutInfo());
		CTabItem item = new CTabItem(folder, SWT.CLOSE);
		item.setData(viewPart);
		item.setText(labelOf(viewPart));
		Composite composite = new Composite(folder, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		item.setControl(composite);
		try {
			invoke(viewPart, "createComponent", createComponent(composite)); //$NON-NLS-1$
		} catch (Exception e) {
			Log.log(Level.SEVERE, "view part " + viewPart + " has no component", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		composite.layout(true, true);
		folder.setSelection(item);
		updateSash();
	}

	/**
	 * Wrap <code>composite</code> as an <code>IComponent</code> (a <code>SWTComponent</code>).
	 */
	protected Object createComponent(Composite composite) throws ReflectiveOperationException {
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
		Menu window = submenu(bar, "&Window"); //$NON-NLS-1$
		item(window, "&Minimize", 0, this::minimize); //$NON-NLS-1$
		new MenuItem(window, SWT.SEPARATOR);
		item(window, "&Preferences...", 0, () -> PreferencesTools.openPreferences(shell, null)); //$NON-NLS-1$
	}

	protected void closeItem(CTabItem item) {
		Object part = item.getData();
		item.dispose();
		if (part != null) {
			try {
				invoke(part, "stop"); //$NON-NLS-1$
			} catch (InvocationTargetException e) {
				Log.log(Level.WARN, "stopping " + part + " failed", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		updateSash();
	}

	protected CTabFolder folderFor(ILayoutInfo layoutInfo) {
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
		if (shell == null || shell.isDisposed()) {
			return result;
		}
		CTabItem selected = center.getSelection();
		if (selected != null && selected.getData() instanceof IViewPart) {
			result.add((IViewPart) selected.getData());
		}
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
		return shell == null || shell.isDisposed();
	}

	protected MenuItem item(Menu menu, String text, int accelerator, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		if (accelerator != 0) {
			item.setAccelerator(accelerator);
		}
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	protected String labelOf(IViewPart viewPart) {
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
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		createMenus();
		sash = new SashForm(shell, SWT.HORIZONTAL);
		west = new CTabFolder(sash, SWT.BORDER);
		center = new CTabFolder(sash, SWT.BORDER);
		east = new CTabFolder(sash, SWT.BORDER);
		CTabFolder2Adapter closer = new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				event.doit = false;
				closeItem((CTabItem) event.item);
			}
		};
		for (CTabFolder folder : new CTabFolder[] { west, center, east }) {
			folder.addCTabFolder2Listener(closer);
		}
		updateSash();
		try {
			component = createComponent(shell);
		} catch (ReflectiveOperationException | LinkageError e) {
			Log.log(Level.WARN, "window component unavailable: " + e); //$NON-NLS-1$
		}
		shell.addListener(SWT.Activate, e -> ApplicationTools.activateApplicationWindow(this));
		shell.addListener(SWT.Dispose, e -> ApplicationTools.removeApplicationWindow(this));
		shell.setSize(1100, 800);
		ApplicationTools.activateApplicationWindow(this);
		shell.open();
	}

	protected void openDialog() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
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
					if (item.getData() == viewPart) {
						item.dispose();
					}
				}
			}
			updateSash();
			return null;
		});
	}

	@Override
	public synchronized void setAttribute(Object key, Object value) {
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
				shell.close();
			}
			return null;
		});
	}

	protected Menu submenu(Menu bar, String text) {
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(text);
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}

	/**
	 * Run <code>task</code> in the UI thread and answer its result.
	 */
	protected <T> T syncExec(Supplier<T> task) {
		if (display.isDisposed()) {
			return null;
		}
		if (Display.getCurrent() == display) {
			return task.get();
		}
		AtomicReference<T> result = new AtomicReference<>();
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
		sash.setWeights(new int[] { hasWest ? 25 : 0, 100, hasEast ? 25 : 0 });
		sash.layout(true);
	}

}
