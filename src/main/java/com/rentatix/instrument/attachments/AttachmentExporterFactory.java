/*
 * Registers a factory id equal to its own class name and, on each request, builds an
 * AttachmentExporter linked back to this factory.
 */
package com.rentatix.instrument.attachments;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link AttachmentExporter}s.
 */
public class AttachmentExporterFactory extends CommonProcessorFactory<AttachmentExporter> {

	public static final String ID = AttachmentExporterFactory.class.getName();

	public AttachmentExporterFactory() {
		super();
		// The id is the fully qualified class name, so callers can look this factory up by
		// AttachmentExporterFactory.ID.
		setId(ID);
	}

	@Override
	protected AttachmentExporter basicCreateInstance(IArgs args) {
		// The args are not read, so every exporter starts from the same state.
		return new AttachmentExporter(this);
	}
}
