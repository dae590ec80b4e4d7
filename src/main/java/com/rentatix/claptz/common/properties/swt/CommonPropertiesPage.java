package com.rentatix.claptz.common.properties.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The base of a page of the properties dialog editing the object(s) of a
 * {@link ISettingsContext}. The page builds its control in {@link #createControl(Composite)},
 * shows the object's values when it becomes visible ({@link #basicUpdateView()}), takes them
 * back ({@link #basicUpdateModel()}) and writes them on OK ({@link #pageCommit()}) or Apply
 * ({@link #pageApply()}). It supports the contexts whose object is an instance of its type
 * argument <code>T</code>. In a JFace dialog the page is shown through its
 * {@link #getPreferencePage() preference page}.
 * 
 * @param <T>
 *            the type of the object edited
 */
public abstract class CommonPropertiesPage<T> implements IElementConfigurable {

	/**
	 * The JFace page showing a properties page in a preference dialog.
	 */
	public static class Adapter extends PreferencePage {

		private final CommonPropertiesPage<?> page;

		protected Adapter(CommonPropertiesPage<?> page) {
			// A page with no title uses its label, and the label falls back to the class's simple
			// name, so the JFace page always gets a title.
			super(page.getTitle() == null ? page.getLabel() : page.getTitle());
			this.page = page;
			// Called in the constructor because JFace reads it when it builds the page's buttons,
			// which happens after this.
			noDefaultAndApplyButton();
			if (page.getDescription() != null) {
				setDescription(page.getDescription());
			}
		}

		@Override
		protected Control createContents(Composite parent) {
			// Required by PreferencePage. The createControl below never calls super, so this
			// composite is not built on that path.
			return new Composite(parent, SWT.NONE);
		}

		@Override
		public void createControl(Composite parent) {
			try {
				page.createControl(parent);
			} catch (RuntimeException e) {
				// a page that cannot be built shows why; it keeps no control, so the dialog's
				// other pages and OK still work
				if (page.getControl() != null) {
					page.getControl().dispose();
					page.setControl(null);
				}
				// The adapter still needs a control of its own to show the error on.
				setControl(new Composite(parent, SWT.NONE));
				setErrorMessage(e.toString());
				return;
			}
			// A subclass that sets no control still gets one, so OK and Apply treat the page as
			// shown.
			if (page.getControl() == null) {
				page.setControl(new Composite(parent, SWT.NONE));
			}
			setControl(page.getControl());
			// Messages and validity set before the adapter had a control were only stored; they
			// are replayed here.
			if (page.pendingMessage != null) {
				setMessage(page.pendingMessage, page.pendingMessageType);
			}
			if (page.pendingErrorMessage != null) {
				setErrorMessage(page.pendingErrorMessage);
			}
			setValid(page.valid);
		}

		@Override
		public void dispose() {
			super.dispose();
			page.dispose();
		}

		public CommonPropertiesPage<?> getPage() {
			return page;
		}

		@Override
		protected void performApply() {
			// A page that was never built, or failed to build, has no control and writes nothing
			// on Apply.
			if (page.getControl() != null) {
				page.pageApply();
			}
		}

		@Override
		public boolean performOk() {
			return page.performOk();
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			page.setVisible(visible);
		}
	}

	private ISettingsContext settingsContext;

	private IElement element;

	private String label;

	private boolean viewUpdated;

	private boolean defaultPage;

	private ISettingsContext childContext;

	private Adapter adapter;

	private Control control;

	private String title;

	private String description;

	private String pendingMessage;

	private int pendingMessageType;

	private String pendingErrorMessage;

	/**
	 * A page that never calls setValid does not block OK.
	 */
	private boolean valid = true;

	private FontMetrics dialogFontMetrics;

	/**
	 * A separate flag, so a null child context is also created only once.
	 */
	private boolean childContextCreated;

	protected CommonPropertiesPage() {
		super();
	}

	protected CommonPropertiesPage(String title) {
		this.title = title;
		this.label = title;
	}

	/**
	 * Take the values of the controls into the object; the result reports invalid input.
	 */
	protected IValidationResult basicUpdateModel() {
		return new ValidationResult(getObject());
	}

	/**
	 * Show the values of the object in the controls.
	 */
	protected void basicUpdateView() {
		// nothing to show
	}

	@Override
	public void configure(IElement configuration) throws ConfigurationException {
		this.element = configuration;
		String value = configuration.attributeValue("label"); //$NON-NLS-1$
		if (value != null) {
			setLabel(value);
		}
		value = configuration.attributeValue("default"); //$NON-NLS-1$
		if (value != null) {
			// Any value other than "true" (ignoring case) gives false.
			defaultPage = Boolean.parseBoolean(value);
		}
	}

	/**
	 * The context of the pages shown below this one, <code>null</code> if none.
	 */
	protected ISettingsContext createChildContext() {
		return null;
	}

	/**
	 * Pixels of <code>dlus</code> horizontal dialog units in the page's font.
	 */
	protected int convertHorizontalDLUsToPixels(int dlus) {
		FontMetrics metrics = fontMetrics();
		// With no font yet, each unit counts as 2 pixels, so 10 dlus give 20 pixels.
		return metrics == null ? dlus * 2 : Dialog.convertHorizontalDLUsToPixels(metrics, dlus);
	}

	/**
	 * Pixels of <code>dlus</code> vertical dialog units in the page's font.
	 */
	protected int convertVerticalDLUsToPixels(int dlus) {
		FontMetrics metrics = fontMetrics();
		return metrics == null ? dlus * 2 : Dialog.convertVerticalDLUsToPixels(metrics, dlus);
	}

	/**
	 * Build the page's control in <code>parent</code> and set it ({@link #setControl(Control)});
	 * an empty composite by default.
	 */
	protected void createControl(Composite parent) {
		setControl(new Composite(parent, SWT.NONE));
	}

	/**
	 * Take the font of <code>control</code> as the base of the dialog unit conversions.
	 */
	protected void initializeDialogUnits(Control control) {
		// The finally block disposes the native GC even when reading the metrics fails.
		GC gc = new GC(control);
		try {
			gc.setFont(control.getFont());
			dialogFontMetrics = gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Release the page's resources when the dialog closes.
	 */
	public void dispose() {
		control = null;
	}

	/**
	 * Metrics taken by initializeDialogUnits win. Otherwise they are measured on each call from
	 * the live control, and are null when there is none or it is disposed.
	 */
	protected FontMetrics fontMetrics() {
		if (dialogFontMetrics != null) {
			return dialogFontMetrics;
		}
		Control c = control != null && !control.isDisposed() ? control : null;
		if (c == null) {
			return null;
		}
		GC gc = new GC(c);
		try {
			gc.setFont(c.getFont());
			return gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Creates a scrolled page body with a grid of <code>columns</code>, sets the scrolled area as
	 * page control and returns the body to fill.
	 */
	protected Composite createControlScrolledPanel(Composite parent, int columns) {
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		final Composite body = new Composite(scrolled, SWT.NONE);
		body.setLayout(new GridLayout(columns, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolled.setContent(body);
		// The minimum size follows the visible width, so the body wraps to that width and scrolls
		// vertically once its height exceeds the area.
		scrolled.addListener(SWT.Resize,
				e -> scrolled.setMinSize(body.computeSize(scrolled.getClientArea().width, SWT.DEFAULT)));
		// The scrolled area, not the body, is the page's control.
		setControl(scrolled);
		return body;
	}

	/**
	 * The context of the pages shown below this one (created once), <code>null</code> if none.
	 */
	public ISettingsContext getChildContext() {
		if (!childContextCreated) {
			childContextCreated = true;
			childContext = createChildContext();
		}
		return childContext;
	}

	/**
	 * The page's shell as component (to open dialogs on), <code>null</code> before the page has
	 * a control.
	 */
	public IComponent getComponent() {
		Control control = getControl();
		if (control == null || control.isDisposed()) {
			// Before the page has a control, the adapter's shell is used.
			Shell shell = getShell();
			return shell == null ? null : new SWTComponent(shell);
		}
		return new SWTComponent(control);
	}

	public Control getControl() {
		return control;
	}

	public String getDescription() {
		return description;
	}

	public String getErrorMessage() {
		// Before the adapter exists the stored value is returned, afterwards the adapter's own,
		// which may also have been set by the adapter itself.
		return adapter != null ? adapter.getErrorMessage() : pendingErrorMessage;
	}

	public String getMessage() {
		return adapter != null ? adapter.getMessage() : pendingMessage;
	}

	/**
	 * The JFace page showing this page in a preference dialog (created once).
	 */
	public Adapter getPreferencePage() {
		if (adapter == null) {
			adapter = new Adapter(this);
		}
		return adapter;
	}

	/**
	 * The shell of the page's control, <code>null</code> before it exists.
	 */
	public Shell getShell() {
		if (control != null && !control.isDisposed()) {
			return control.getShell();
		}
		return adapter == null ? null : adapter.getShell();
	}

	public String getTitle() {
		return title;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * The element this page was configured from, <code>null</code> if none.
	 */
	public IElement getElement() {
		return element;
	}

	/**
	 * The label of the page in the dialog's page tree.
	 */
	public String getLabel() {
		if (label != null) {
			return label;
		}
		String title = getTitle();
		return title == null ? getClass().getSimpleName() : title;
	}

	/**
	 * The first object edited.
	 */
	@SuppressWarnings("unchecked")
	public T getObject() {
		// The cast is unchecked; only supports() ties the object to T.
		return settingsContext == null ? null : (T) settingsContext.getObject();
	}

	/**
	 * All objects edited.
	 */
	@SuppressWarnings("rawtypes")
	public List getObjects() {
		return settingsContext == null ? java.util.Collections.emptyList() : settingsContext.getObjects();
	}

	/**
	 * The type of the objects this page edits: its type argument, <code>Object</code> if not
	 * bound.
	 */
	public Class<?> getObjectType() {
		// Walks up the superclasses, binding each class's type variables to the arguments its
		// subclass gave. For B extends A<String> and A<X> extends CommonPropertiesPage<X>: X is
		// bound to String, so T resolves to String.
		Map<TypeVariable<?>, Type> bindings = new HashMap<>();
		Class<?> clazz = getClass();
		while (clazz != null && clazz != CommonPropertiesPage.class) {
			Type superType = clazz.getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				ParameterizedType parameterized = (ParameterizedType) superType;
				Class<?> raw = (Class<?>) parameterized.getRawType();
				TypeVariable<?>[] variables = raw.getTypeParameters();
				Type[] arguments = parameterized.getActualTypeArguments();
				for (int i = 0; i < variables.length; i++) {
					Type argument = arguments[i];
					// An argument that is itself a variable of a subclass is replaced by what that
					// variable was bound to.
					while (argument instanceof TypeVariable && bindings.containsKey(argument)) {
						argument = bindings.get(argument);
					}
					bindings.put(variables[i], argument);
				}
				// A subclass that extends this class without a type argument never matches here
				// and gets Object.
				if (raw == CommonPropertiesPage.class) {
					return toClass(arguments[0], bindings);
				}
			}
			clazz = clazz.getSuperclass();
		}
		return Object.class;
	}

	public ISettingsContext getSettingsContext() {
		return settingsContext;
	}

	/**
	 * <code>true</code> if the page's children are shown in its place instead of below it.
	 */
	public boolean isInlineChildren() {
		return false;
	}

	/**
	 * <code>true</code> if this page is the one selected first.
	 */
	public boolean isDefault() {
		return defaultPage;
	}

	/**
	 * Write the values on Apply: by default as on OK.
	 */
	protected boolean pageApply() {
		return pageCommit();
	}

	/**
	 * Write the values of the page into the object; <code>false</code> keeps the dialog open.
	 */
	protected boolean pageCommit() {
		return true;
	}

	/**
	 * OK pressed: commit the page if it was shown; <code>false</code> keeps the dialog open.
	 */
	public boolean performOk() {
		// Pages the user never opened have no control and are not committed.
		if (getControl() == null) {
			// never shown: nothing changed
			return true;
		}
		return pageCommit();
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public void setDescription(String description) {
		this.description = description;
		if (adapter != null) {
			adapter.setDescription(description);
		}
	}

	/**
	 * Show <code>message</code> as error (<code>null</code> clears it).
	 */
	public void setErrorMessage(String message) {
		pendingErrorMessage = message;
		if (adapter != null && adapter.getControl() != null) {
			adapter.setErrorMessage(message);
		}
	}

	public void setLabel(String label) {
		this.label = label;
		if (getTitle() == null) {
			setTitle(label);
		}
	}

	public void setMessage(String message) {
		setMessage(message, IMessageProvider.NONE);
	}

	/**
	 * Show <code>message</code> of <code>type</code> (an {@link IMessageProvider} constant).
	 */
	public void setMessage(String message, int type) {
		pendingMessage = message;
		pendingMessageType = type;
		if (adapter != null && adapter.getControl() != null) {
			adapter.setMessage(message, type);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (adapter != null) {
			adapter.setTitle(title);
		}
	}

	/**
	 * Whether the values of the page are acceptable (OK is possible).
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
		if (adapter != null && adapter.getControl() != null) {
			adapter.setValid(valid);
		}
	}

	public void setSettingsContext(ISettingsContext settingsContext) {
		this.settingsContext = settingsContext;
		// A new context makes the next showing display its values again.
		viewUpdated = false;
	}

	/**
	 * The page is shown or hidden; shown the first time, it shows the object's values.
	 */
	public void setVisible(boolean visible) {
		// Only the first showing after a context is set fills the controls, so edits survive
		// switching pages. updateView refills them on demand.
		if (visible && !viewUpdated && getControl() != null) {
			viewUpdated = true;
			updateView();
		}
	}

	/**
	 * <code>true</code> if the page edits the object of <code>context</code>: it is an
	 * instance of the page's object type.
	 */
	public boolean supports(ISettingsContext context) {
		// An empty context is never supported, whatever the type.
		if (context == null || context.getObjects().isEmpty()) {
			return false;
		}
		Class<?> type = getObjectType();
		for (Object object : context.getObjects()) {
			if (!type.isInstance(object)) {
				return false;
			}
		}
		return true;
	}

	protected static Class<?> toClass(Type type, Map<TypeVariable<?>, Type> bindings) {
		// Resolves bound variables first. A parameterized type gives its raw class, and an unbound
		// variable gives its first bound, so <X extends Number> yields Number. Anything else
		// yields Object.
		while (type instanceof TypeVariable && bindings.containsKey(type)) {
			type = bindings.get(type);
		}
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof TypeVariable) {
			Type[] bounds = ((TypeVariable<?>) type).getBounds();
			return bounds.length == 0 ? Object.class : toClass(bounds[0], bindings);
		}
		return Object.class;
	}

	/**
	 * Take the values into the object and show what is wrong; the validation result.
	 */
	public IValidationResult updateModel() {
		IValidationResult result = basicUpdateModel();
		if (result != null && result.hasError()) {
			String message = null;
			for (IValidationResult.INotice notice : result.getNotices()) {
				// The message of the first notice of at least error severity is shown.
				if (notice.getSeverity() >= IValidationResult.SEVERITY_ERROR) {
					message = notice.getMessage();
					break;
				}
			}
			// An empty message rather than null, so getErrorMessage still reports an error.
			setErrorMessage(message == null ? "" : message); //$NON-NLS-1$
		} else {
			setErrorMessage(null);
		}
		return result;
	}

	/**
	 * Show the object's values in the controls.
	 */
	public void updateView() {
		// Nothing is shown without a live control and a context.
		if (getControl() != null && !getControl().isDisposed() && getSettingsContext() != null) {
			basicUpdateView();
		}
	}

}
