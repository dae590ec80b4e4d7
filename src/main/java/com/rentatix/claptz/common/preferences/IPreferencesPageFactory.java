package com.rentatix.claptz.common.preferences;

/**
 * Creates one page of the preferences dialog.
 */
public interface IPreferencesPageFactory {

	/**
	 * A new page (a <code>CommonPreferencesPage</code> in SWT).
	 */
	public Object createPage() throws Exception;

	/**
	 * The id of the page, its class name unless declared otherwise.
	 */
	public String getId();

	/**
	 * The label of the page, <code>null</code> to use the page's own.
	 */
	public String getLabel();

	/**
	 * The id of the page this one is shown below, <code>null</code> at top level.
	 */
	public String getParentId();

}
