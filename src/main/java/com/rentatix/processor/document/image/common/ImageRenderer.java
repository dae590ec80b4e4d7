/*
 * Abstract image processor that holds rendering options plus error and warning lists for the
 * renderers built on it. The options map is created lazily through an overridable factory method,
 * so subclasses can supply their own map type.
 */
package com.rentatix.processor.document.image.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ImageRenderer extends ImageProcessor {

	private Map renderingOptions;

	private List errors = Collections.EMPTY_LIST;

	private List warnings = Collections.EMPTY_LIST;

	public ImageRenderer(IFactory factory, IDocument document) {
		super(factory, document);
	}

	protected void clearExceptions() {
		warnings.clear();
		errors.clear();
	}

	protected Map createRenderingOptions() {
		return new HashMap();
	}

	public List getErrors() {
		return errors;
	}

	/**
	 * @return Returns the renderingOptions (lazy initialized).
	 */
	protected Map getRenderingOptions() {
		// Created on first use only; later calls return the same map, so changes made by callers
		// persist.
		if (renderingOptions == null) {
			renderingOptions = createRenderingOptions();
		}
		return renderingOptions;
	}

	/**
	 * @return Returns the warnings.
	 */
	public List getWarnings() {
		return warnings;
	}

}
