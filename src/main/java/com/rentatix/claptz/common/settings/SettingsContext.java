package com.rentatix.claptz.common.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard {@link ISettingsContext}; it also knows the container (the dialog) showing its
 * pages.
 */
public class SettingsContext implements ISettingsContext {

	private final List<Object> objects = new ArrayList<>();

	private final List<Object> pages = new ArrayList<>();

	private final Map<Object, Object> attributes = new HashMap<>();

	private final ISettingsContext parent;

	private String label;

	private Object settingsContainer;

	/**
	 * A context for <code>object</code>; a collection is taken as the several objects edited
	 * together.
	 */
	public SettingsContext(Object object, String label) {
		this(null, object, label);
	}

	public SettingsContext(ISettingsContext parent, Object object, String label) {
		this.parent = parent;
		this.label = label;
		// Only a top-level collection is unpacked. A null object gives a context with no objects.
		if (object instanceof Collection) {
			objects.addAll((Collection<?>) object);
		} else if (object != null) {
			objects.add(object);
		}
	}

	public void addPage(Object page) {
		pages.add(page);
	}

	@Override
	public ISettingsContext createChildContext(Object object, String childLabel) {
		// The child inherits the label when none is given, and the container. Attributes are
		// inherited through getAttribute.
		SettingsContext child = new SettingsContext(this, object, childLabel == null ? label : childLabel);
		child.setSettingsContainer(settingsContainer);
		return child;
	}

	/**
	 * The attribute of this context, else of its parent.
	 */
	@Override
	public synchronized Object getAttribute(Object key) {
		// containsKey, so a key set to null here hides the parent's value.
		if (attributes.containsKey(key)) {
			return attributes.get(key);
		}
		return parent == null ? null : parent.getAttribute(key);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getObject() {
		return objects.isEmpty() ? null : objects.get(0);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getObjects() {
		// A read-only view; it reflects later setObjects calls.
		return Collections.unmodifiableList(objects);
	}

	@Override
	public List<Object> getPages() {
		// The live list; pages are added through it or addPage.
		return pages;
	}

	@Override
	public ISettingsContext getParent() {
		return parent;
	}

	/**
	 * The container showing the pages of this context (a <code>SettingsDialog</code> in SWT),
	 * <code>null</code> before it is shown.
	 */
	public Object getSettingsContainer() {
		// Falls back along the parent chain until a container is found.
		if (settingsContainer == null && parent instanceof SettingsContext) {
			return ((SettingsContext) parent).getSettingsContainer();
		}
		return settingsContainer;
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Replace the objects edited (the dialog follows a changed selection).
	 */
	public void setObjects(Collection<?> newObjects) {
		objects.clear();
		if (newObjects != null) {
			objects.addAll(newObjects);
		}
	}

	public void setSettingsContainer(Object settingsContainer) {
		this.settingsContainer = settingsContainer;
	}

	@Override
	public String toString() {
		return "SettingsContext[" + label + ", " + objects + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
