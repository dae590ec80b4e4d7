package com.rentatix.claptz.common.settings;

import de.obvara.tools.attribute.IAttributeSupport;

import java.util.List;

/**
 * What a settings dialog edits: one object or several (edited together), a label, the pages
 * created for it and, for nested editing, its parent context. Its attributes (services for the
 * pages, keyed by their interface) are inherited by child contexts.
 */
public interface ISettingsContext extends IAttributeSupport {

	/**
	 * A context editing <code>object</code> below this one, labelled <code>label</code>
	 * (<code>null</code>: the parent's label).
	 */
	public ISettingsContext createChildContext(Object object, String label);

	/**
	 * The label of the object(s) edited.
	 */
	public String getLabel();

	/**
	 * The first object edited, <code>null</code> if none.
	 */
	public Object getObject();

	/**
	 * All objects edited, in order.
	 */
	@SuppressWarnings("rawtypes")
	public List getObjects();

	/**
	 * The pages created for this context, in order.
	 */
	public List<Object> getPages();

	/**
	 * The context this one is nested in, <code>null</code> for a top level context.
	 */
	public ISettingsContext getParent();

}
