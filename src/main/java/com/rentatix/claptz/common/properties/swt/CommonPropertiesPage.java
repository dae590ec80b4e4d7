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

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The base of a page of the properties dialog editing the object(s) of a
 * {@link ISettingsContext}. The page shows the object's values when it becomes visible
 * ({@link #basicUpdateView()}), takes them back ({@link #basicUpdateModel()}) and writes them
 * on OK ({@link #pageCommit()}) or Apply ({@link #pageApply()}). It supports the contexts whose
 * object is an instance of its type argument <code>T</code>.
 * 
 * @param <T>
 *            the type of the object edited
 */
public abstract class CommonPropertiesPage<T> extends PreferencePage implements IElementConfigurable {

	private ISettingsContext settingsContext;

	private IElement element;

	private String label;

	private boolean viewUpdated;

	private boolean defaultPage;

	private ISettingsContext childContext;

	private boolean childContextCreated;

	protected CommonPropertiesPage() {
		super();
		noDefaultAndApplyButton();
	}

	protected CommonPropertiesPage(String title) {
		super(title);
		this.label = title;
		noDefaultAndApplyButton();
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
			defaultPage = Boolean.parseBoolean(value);
		}
	}

	/**
	 * The context of the pages shown below this one, <code>null</code> if none.
	 */
	protected ISettingsContext createChildContext() {
		return null;
	}

	@Override
	protected Control createContents(Composite parent) {
		return new Composite(parent, SWT.NONE);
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
		scrolled.addListener(SWT.Resize,
				e -> scrolled.setMinSize(body.computeSize(scrolled.getClientArea().width, SWT.DEFAULT)));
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
			Shell shell = getShell();
			return shell == null ? null : new SWTComponent(shell);
		}
		return new SWTComponent(control);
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
					while (argument instanceof TypeVariable && bindings.containsKey(argument)) {
						argument = bindings.get(argument);
					}
					bindings.put(variables[i], argument);
				}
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

	@Override
	protected void performApply() {
		if (getControl() != null) {
			pageApply();
		}
	}

	@Override
	public boolean performOk() {
		if (getControl() == null) {
			// never shown: nothing changed
			return true;
		}
		return pageCommit();
	}

	public void setLabel(String label) {
		this.label = label;
		if (getTitle() == null) {
			setTitle(label);
		}
	}

	public void setSettingsContext(ISettingsContext settingsContext) {
		this.settingsContext = settingsContext;
		viewUpdated = false;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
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
				if (notice.getSeverity() >= IValidationResult.SEVERITY_ERROR) {
					message = notice.getMessage();
					break;
				}
			}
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
		if (getControl() != null && !getControl().isDisposed() && getSettingsContext() != null) {
			basicUpdateView();
		}
	}

}
