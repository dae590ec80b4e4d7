package de.obvara.swt.viewer.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The base of the viewers: an SWT control showing and editing a value. The model (the value) is
 * pushed into the control by {@link #updateView()} and read back from it by
 * {@link #updateModel()}; {@link #setValue(Object)} sets the value, updates the view and tells the
 * {@link IValueChangedListener}s.
 * <p>
 * Creation: {@link #initMemberVariables(Object...)} with the extra constructor args (the value
 * starts as {@link #defaultValue()}), {@link #createControl(Composite, int)}, {@link #init()}
 * (listeners) and a first {@link #updateView()}.
 * 
 * @param <T>
 *            the type of the value
 */
public abstract class Viewer<T> {

	private Control control;

	private boolean enabled = true;

	private final List<IValueChangedListener> listeners = new ArrayList<>();

	private boolean updatingView;

	private T value;

	protected Viewer(Composite parent, int style) {
		this(parent, style, new Object[0]);
	}

	protected Viewer(Composite parent, int style, Object... initArgs) {
		// This runs inside the super constructor, before subclass field initializers, so a
		// subclass field with an initializer is reset after it. Args needed by createControl must
		// be stored here.
		initMemberVariables(initArgs == null ? new Object[0] : initArgs);
		control = createControl(parent, style);
		init();
		updateView();
	}

	/**
	 * A viewer on a control made elsewhere.
	 */
	protected Viewer(Control control) {
		// Subclasses get an empty args array here, so their flags keep the values
		// initMemberVariables gives them without args.
		initMemberVariables();
		this.control = control;
		init();
		updateView();
	}

	public void addValueChangedListener(IValueChangedListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * The value without reading the view first.
	 */
	protected T basicGetValue() {
		return value;
	}

	/**
	 * Set the value without updating the view or telling the listeners.
	 */
	protected void basicSetValue(T newValue) {
		this.value = newValue;
	}

	/**
	 * Read the view into the model.
	 */
	protected void basicUpdateModel() {
		// nothing by default
	}

	/**
	 * Show the model in the view.
	 */
	protected void basicUpdateView() {
		// nothing by default
	}

	/**
	 * Make the control of the viewer.
	 */
	protected abstract Control createControl(Composite parent, int style);

	/**
	 * The value of a new viewer.
	 */
	protected T defaultValue() {
		return null;
	}

	/**
	 * Dispose the control.
	 */
	public void dispose() {
		// A second dispose, or one after the widget was disposed elsewhere, does nothing.
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
	}

	public Control getControl() {
		return control;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Hook the listeners to the control.
	 */
	protected void init() {
		if (control == null) {
			return;
		}
		control.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				onFocusGained();
			}

			@Override
			public void focusLost(FocusEvent e) {
				onFocusLost();
			}
		});
		// Disposing the control drops every value listener registered so far.
		control.addDisposeListener(e -> onDispose());
		// This runs after createControl, so subclass overrides can reach the child controls they
		// built there.
		updateEnablement();
	}

	/**
	 * Set up the fields from the extra constructor args.
	 */
	protected void initMemberVariables(Object... initArgs) {
		value = defaultValue();
	}

	public boolean isDisposed() {
		return control == null || control.isDisposed();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The control was disposed.
	 */
	protected void onDispose() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	protected void onFocusGained() {
		// nothing by default
	}

	protected void onFocusLost() {
		// nothing by default
	}

	public void removeValueChangedListener(IValueChangedListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnablement();
	}

	/**
	 * Set the value, show it and tell the listeners.
	 */
	public void setValue(T newValue) {
		// The view is updated before notification, so listeners see the control already showing
		// newValue. Listeners are told even when the value is unchanged.
		basicSetValue(newValue);
		updateView();
		valueChanged();
	}

	/**
	 * Enable or disable the control as the viewer is.
	 */
	protected void updateEnablement() {
		if (control != null && !control.isDisposed()) {
			control.setEnabled(enabled);
		}
	}

	/**
	 * Read the view into the model.
	 */
	public void updateModel() {
		// Skipped while basicUpdateView pushes the model, so widget events fired by that push do
		// not write view state back into the model.
		if (updatingView || isDisposed()) {
			return;
		}
		basicUpdateModel();
	}

	/**
	 * Show the model in the view.
	 */
	public void updateView() {
		if (updatingView || isDisposed()) {
			return;
		}
		// Nested updateView calls return early while this flag is set. The finally block clears it
		// even if basicUpdateView throws.
		updatingView = true;
		try {
			basicUpdateView();
		} finally {
			updatingView = false;
		}
	}

	/**
	 * Tell the listeners that the value changed.
	 */
	protected void valueChanged() {
		List<IValueChangedListener> copy;
		synchronized (listeners) {
			// The copy is made under the lock, so a listener may add or remove listeners while
			// being notified.
			copy = new ArrayList<>(listeners);
		}
		// The event carries the stored value; the view is not read first.
		ValueChangedEvent event = new ValueChangedEvent(this, value);
		for (IValueChangedListener listener : copy) {
			listener.valueChanged(event);
		}
	}
}
