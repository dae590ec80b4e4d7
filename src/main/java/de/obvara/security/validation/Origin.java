/*
 * Base for the sources a validation input can come from. Each static factory returns a new
 * instance of the matching subclass for cache, embedded, parameters, undefined or a URL, so
 * instances are never shared. Label, tip, icon and description are all read from a
 * PresentationMixin bound to this instance.
 */
package de.obvara.security.validation;

import de.obvara.tools.presentation.PresentationMixin;

public abstract class Origin implements IOrigin {

	public static IOrigin cache() {
		return new CacheOrigin();
	}

	public static IOrigin embedded() {
		return new EmbeddedOrigin();
	}

	public static IOrigin parameters() {
		return new ParametersOrigin();
	}
	
	public static IOrigin undefined() {
		return new UndefinedOrigin();
	}

	public static IOrigin url(String url) {
		return new URLOrigin(url);
	}

	private final PresentationMixin presentation = new PresentationMixin(this);

	/**
	 * Create a new Origin.
	 */
	protected Origin() {
		super();
	}

	/**
	 * Subclasses may override this default of true.
	 */
	@Override
	public boolean isExternal() {
		return true;
	}

	@Override
	public String getDescription() {
		return presentation.getDescription();
	}

	@Override
	public String getIconName() {
		return presentation.getIconName();
	}

	@Override
	public String getLabel() {
		return presentation.getLabel();
	}

	@Override
	public String getTip() {
		return presentation.getTip();
	}

}
