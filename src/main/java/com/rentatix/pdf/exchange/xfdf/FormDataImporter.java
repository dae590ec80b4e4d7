/*
 * Loads an FDF or XFDF file from the import locator and merges it into the PDFBox model behind the
 * target document. It then marks the document changed and tells its listeners. basicRun checks its
 * inputs and closes the stream right after loading, before importing; it closes the FDF once the
 * import is done. importFDF applies field values through the AcroForm and passes annotations to
 * importAnnotations.
 */
package com.rentatix.pdf.exchange.xfdf;

import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.fdf.FDFAnnotation;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

/**
 * Imports FDF or XFDF from "importLocator" into the PDF document ("document"): the field values
 * into its form and the annotations onto their pages.
 */
public class FormDataImporter extends StreamImporter {

	private final boolean xml;

	public FormDataImporter(IFactory factory, boolean xml) {
		super(factory);
		this.xml = xml;
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument document = getDocument();
		if (document == null) {
			throw new IOException("no document"); //$NON-NLS-1$
		}
		ILocator locator = getImportLocator();
		if (locator == null || !locator.exists()) {
			// The message names the missing file, or leaves the name empty when no locator was
			// given.
			throw new IOException("no import file " + (locator == null ? "" : locator.getFullName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		FDFDocument fdf;
		InputStream is = locator.getInputStream();
		try {
			fdf = xml ? FDFDocument.loadXFDF(is) : FDFDocument.load(is);
		} finally {
			is.close();
		}
		try {
			importFDF(document, fdf);
		} finally {
			fdf.close();
		}
		// This is reached only when the import did not throw, so a failed import leaves the
		// document unmarked.
		FormDataTools.documentChanged(document);
		ok();
	}

	/**
	 * Puts the annotations of the FDF on the pages they name (first page if none).
	 */
	protected void importAnnotations(org.apache.pdfbox.pdmodel.PDDocument pdfbox, List<FDFAnnotation> annotations)
			throws IOException {
		PDPageTree pages = pdfbox.getPages();
		for (FDFAnnotation fdfAnnotation : annotations) {
			Integer index = fdfAnnotation.getPage();
			// An annotation with no page entry goes on the first page; an index out of range, e.g.
			// 5 in a 3-page document, skips it.
			int pageIndex = index == null ? 0 : index.intValue();
			if (pageIndex < 0 || pageIndex >= pages.getCount()) {
				continue;
			}
			PDPage page = pages.get(pageIndex);
			// A copy gains the /P link to the target page and loses the FDF-only /Page entry
			// before a PDF annotation is created from it.
			COSDictionary dict = new COSDictionary(fdfAnnotation.getCOSObject());
			dict.removeItem(COSName.PAGE);
			dict.setItem(COSName.P, page);
			List<PDAnnotation> pageAnnotations = page.getAnnotations();
			pageAnnotations.add(PDAnnotation.createAnnotation(dict));
			// Writing the list back stores the added annotation in the page's annotations.
			page.setAnnotations(pageAnnotations);
		}
	}

	protected void importFDF(IDocument document, FDFDocument fdf) throws IOException {
		org.apache.pdfbox.pdmodel.PDDocument pdfbox = FormDataTools.getPDFBox(document);
		PDAcroForm form = pdfbox.getDocumentCatalog().getAcroForm();
		// Field values are imported only when the document has a form and the FDF lists fields.
		if (form != null && fdf.getCatalog().getFDF().getFields() != null) {
			form.importFDF(fdf);
		}
		List<FDFAnnotation> annotations = fdf.getCatalog().getFDF().getAnnotations();
		if (annotations != null) {
			importAnnotations(pdfbox, annotations);
		}
	}

	public boolean isXml() {
		return xml;
	}
}
