package com.rentatix.pdf.processor.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A processor rendering the pages of a PDF document (e.g. onto a printer) with a list of page
 * renderers and rendering options.
 */
public abstract class PDFRenderer extends CommonDocumentProcessor {

	private static final AtomicInteger SerialCounter = new AtomicInteger();

	/**
	 * Taken once per instance, so the first renderer gets 1.
	 */
	private final int serial = SerialCounter.incrementAndGet();

	private List<IPageRenderer> pageRenderers = new ArrayList<IPageRenderer>();

	private Map<String, Object> renderingOptions;

	protected PDFRenderer(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Adds a renderer drawing onto the pages (after those added before).
	 */
	public synchronized void addPageRenderer(IPageRenderer renderer) {
		// Copy on write: a list once returned by getPageRenderers never changes, so callers can
		// iterate it outside the lock.
		List<IPageRenderer> newList = new ArrayList<IPageRenderer>(pageRenderers);
		newList.add(renderer);
		pageRenderers = newList;
	}

	/**
	 * The rendering options to start with (none by default).
	 */
	protected Map<String, Object> createRenderingOptions() {
		// Subclasses override this to seed the options; it is called at most once per renderer.
		return new HashMap<String, Object>();
	}

	/**
	 * The page renderers (not a copy: do not change it).
	 */
	public synchronized List<IPageRenderer> getPageRenderers() {
		return pageRenderers;
	}

	/**
	 * A number counting the renderers created in this VM (e.g. for print job names).
	 */
	public int getSerial() {
		return serial;
	}

	public PDDocument getPDDoc() {
		return (PDDocument) getDocument().getImpl();
	}

	/**
	 * The rendering options (created on first use).
	 */
	public synchronized Map<String, Object> getRenderingOptions() {
		if (renderingOptions == null) {
			// Created under the lock, so each renderer makes only one map.
			renderingOptions = createRenderingOptions();
		}
		return renderingOptions;
	}

	public synchronized void removePageRenderer(IPageRenderer renderer) {
		List<IPageRenderer> newList = new ArrayList<IPageRenderer>(pageRenderers);
		// Removes only the first equal entry, so a renderer added twice stays in once.
		newList.remove(renderer);
		pageRenderers = newList;
	}
}
