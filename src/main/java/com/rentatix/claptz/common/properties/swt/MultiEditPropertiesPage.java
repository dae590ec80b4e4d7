package com.rentatix.claptz.common.properties.swt;

/**
 * A properties page editing several objects at once (all objects of its settings context,
 * {@link #getObjects()}); a value common to all of them is shown, a changed value is written to
 * each.
 */
public abstract class MultiEditPropertiesPage extends CommonPropertiesPage<Object> {

	protected MultiEditPropertiesPage() {
		super();
	}

	protected MultiEditPropertiesPage(String title) {
		super(title);
	}

}
