/*
 * Builds a PDFBox FDFDocument from the document's AcroForm field values and, when asked, its page
 * annotations, then writes it to the export locator. basicRun drives the run: createFDF collects
 * the content according to the two flags read from the args, and createAnnotation detaches each
 * annotation from its page. The locator becomes the result only after a successful write, followed
 * by ok(). The format flag is fixed by the factory at construction.
 */
package com.rentatix.pdf.exchange.xfdf;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonExporter;
import com.rentatix.instrument.exchange.framework.IStreamExporter;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDSimpleFileSpecification;
import org.apache.pdfbox.pdmodel.fdf.FDFAnnotation;
import org.apache.pdfbox.pdmodel.fdf.FDFDictionary;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.fdf.FDFField;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

/**
 * Exports the form data ("exportFormdata", default true) and the markup annotations
 * ("exportAnnotations", default false) of a PDF document to "exportLocator" as FDF or as XFDF
 * (XFDF carries the fields only).
 */
public class FormDataExporter extends CommonExporter implements IStreamExporter {

	public static final String ARG_EXPORTANNOTATIONS = "exportAnnotations"; //$NON-NLS-1$

	public static final String ARG_EXPORTFORMDATA = "exportFormdata"; //$NON-NLS-1$

	/**
	 * True saves through saveXFDF as UTF-8 text; false saves binary FDF.
	 */
	private final boolean xml;

	public FormDataExporter(IFactory factory, IDocument document, boolean xml) {
		super(factory, document);
		this.xml = xml;
	}

	@Override
	protected void basicRun() throws Exception {
		ILocator locator = getExportLocator();
		if (locator == null) {
			// The run fails before any FDF is built when there is nowhere to write it.
			throw new IOException("no export locator"); //$NON-NLS-1$
		}
		FDFDocument fdf = createFDF();
		try {
			OutputStream os = locator.getOutputStream();
			try {
				if (xml) {
					// closes the writer (and so the stream)
					fdf.saveXFDF(new OutputStreamWriter(os, StandardCharsets.UTF_8));
				} else {
					fdf.save(os);
				}
			} finally {
				// Closing here also covers the binary branch and a save that throws partway.
				os.close();
			}
		} finally {
			// The FDF is closed even when writing fails.
			fdf.close();
		}
		setResult(locator);
		ok();
	}

	/**
	 * An FDF annotation copied from the one on the page (index), without its links into the
	 * document (page, popup, parent), or null if FDF has no such annotation type.
	 */
	protected FDFAnnotation createAnnotation(PDAnnotation annotation, int pageIndex) throws IOException {
		// The new dictionary takes the same entries, so the removals below leave the page's own
		// annotation unchanged.
		COSDictionary copy = new COSDictionary(annotation.getCOSObject());
		// /P, /Popup and /Parent point at objects inside the source PDF, so they are dropped;
		// /Page records the 0-based page index instead.
		copy.removeItem(COSName.P);
		copy.removeItem(COSName.POPUP);
		copy.removeItem(COSName.PARENT);
		copy.setInt(COSName.PAGE, pageIndex);
		try {
			return FDFAnnotation.create(copy);
		} catch (IOException e) {
			// An annotation type FDFAnnotation.create rejects yields null, and createFDF then
			// leaves it out.
			return null;
		}
	}

	/**
	 * The FDF holding what is to be exported.
	 */
	protected FDFDocument createFDF() throws IOException {
		FDFDocument fdf = null;
		PDAcroForm form = FormDataTools.getAcroForm(getDocument());
		if (isExportFormdata() && form != null) {
			fdf = form.exportFDF();
		}
		if (fdf == null) {
			// Even without form data (flag off or no form), an empty FDF is built so that
			// annotations and the file reference can still be written.
			fdf = new FDFDocument();
		}
		FDFDictionary dict = fdf.getCatalog().getFDF();
		// An empty list is set when no fields exist, so the written FDF always carries a fields
		// entry.
		if (dict.getFields() == null) {
			dict.setFields(new ArrayList<FDFField>());
		}
		if (isExportAnnotations()) {
			List<FDFAnnotation> annotations = new ArrayList<FDFAnnotation>();
			// index counts every page, including pages without annotations, so it matches the page
			// position: an annotation on the third page gets 2.
			int index = 0;
			for (PDPage page : FormDataTools.getPDFBox(getDocument()).getPages()) {
				for (PDAnnotation annotation : page.getAnnotations()) {
					// Widgets, links and popups are skipped; only the remaining page annotations
					// are exported.
					if (annotation instanceof PDAnnotationWidget || annotation instanceof PDAnnotationLink
							|| annotation instanceof PDAnnotationPopup) {
						continue;
					}
					FDFAnnotation fdfAnnotation = createAnnotation(annotation, index);
					if (fdfAnnotation != null) {
						annotations.add(fdfAnnotation);
					}
				}
				index++;
			}
			// When nothing was collected, no annotation list is set, rather than writing an empty
			// one.
			if (!annotations.isEmpty()) {
				dict.setAnnotations(annotations);
			}
		}
		if (getDocument().getLocator() != null) {
			PDSimpleFileSpecification file = new PDSimpleFileSpecification();
			// Only the locator's local name is stored as the file reference.
			file.setFile(getDocument().getLocator().getLocalName());
			dict.setFile(file);
		}
		return fdf;
	}

	@Override
	public ILocator getExportLocator() {
		return ArgTools.getLocator(getArgs(), ARG_EXPORTLOCATOR, null, ApplicationLocatorFactory.get());
	}

	/**
	 * Accepts a Boolean, or any value whose string form equals "true" ignoring case; e.g. "TRUE"
	 * gives true, while "yes" or 1 give false. A missing arg gives the default.
	 */
	protected boolean getFlag(String name, boolean defaultValue) {
		Object value = getArgs().get(name);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(String.valueOf(value));
	}

	public boolean isExportAnnotations() {
		return getFlag(ARG_EXPORTANNOTATIONS, false);
	}

	public boolean isExportFormdata() {
		return getFlag(ARG_EXPORTFORMDATA, true);
	}

	public boolean isXml() {
		return xml;
	}
}
