/*
 * Fills the template file and wraps the text in a report document. renderTemplate reads the file
 * named by templateName as UTF-8 and runs it through JSTemplate. The template sees "model",
 * "renderer" (this object) and the processor args. Subclasses then pass the output to
 * createDocument. TemplateBasedReportRendererFactory sets the template name and document type only
 * when they are still null, and a null template name fails with an IOException.
 */
package com.rentatix.report.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * A renderer filling a JavaScript template ({@link JSTemplate}) with the model; the template
 * sees "model", "renderer" and "args".
 */
public abstract class TemplateBasedReportRenderer extends CommonReportRenderer {

	private IDocumentType renderedDocumentType;

	private String templateName;

	protected TemplateBasedReportRenderer(IFactory factory) {
		super(factory);
	}

	/**
	 * The report document from the rendered text.
	 */
	protected IDocument createDocument(Object impl, String extension) throws IOException {
		ILocator locator = getLocator();
		// Without a set locator the document is unsaved, named after the report name or "report",
		// with the given extension, e.g. "html".
		if (locator == null) {
			String name = getReportName() == null ? "report" : getReportName(); //$NON-NLS-1$
			locator = new TransientLocator(name, extension);
		}
		// With no rendered document type, a null type id is passed on.
		String typeId = getRenderedDocumentType() == null ? null : getRenderedDocumentType().getId();
		return DocumentTools.createFromImpl(typeId, locator, impl);
	}

	public IDocumentType getRenderedDocumentType() {
		return renderedDocumentType;
	}

	/**
	 * The template file (a path).
	 */
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * The template filled with the model.
	 */
	protected String renderTemplate(Object model) throws IOException {
		if (templateName == null) {
			throw new IOException("no report template"); //$NON-NLS-1$
		}
		// The template name is taken as a file path.
		ILocator template = new FileLocator(templateName);
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("model", model); //$NON-NLS-1$
		variables.put("renderer", this); //$NON-NLS-1$
		Reader reader = template.getReader("UTF-8"); //$NON-NLS-1$
		try {
			return JSTemplate.render(reader, template.getFullName(), variables, getArgs());
		} finally {
			reader.close();
		}
	}

	public void setRenderedDocumentType(IDocumentType renderedDocumentType) {
		this.renderedDocumentType = renderedDocumentType;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
