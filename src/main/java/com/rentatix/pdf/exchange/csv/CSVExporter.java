/*
 * Collects the name and string value of every terminal, non-signature form field in field-tree
 * order. It writes one header row and one value row, joined by CSVTools with the chosen delimiter,
 * as UTF-8 to the export locator. The locator is then stored as the result. The static delimiter
 * parser is shared with CSVImporter, so both read "columnDelimiter" the same way.
 */
package com.rentatix.pdf.exchange.csv;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonExporter;
import com.rentatix.instrument.exchange.framework.IStreamExporter;
import com.rentatix.pdf.exchange.xfdf.FormDataTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Exports the form field values of a PDF document to "exportLocator" as delimited text (UTF-8):
 * a row with the fully qualified field names and a row with their values; the delimiter is
 * "columnDelimiter" (default ',').
 */
public class CSVExporter extends CommonExporter implements IStreamExporter {

	/**
	 * This is the arg key for the delimiter, which is parsed by getColumnDelimiter.
	 */
	public static final String ARG_COLUMNDELIMITER = "columnDelimiter"; //$NON-NLS-1$

	public CSVExporter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		ILocator locator = getExportLocator();
		if (locator == null) {
			// Without a target, the run fails before the form is read.
			throw new IOException("no export locator"); //$NON-NLS-1$
		}
		char delimiter = getColumnDelimiter(getArgs().get(ARG_COLUMNDELIMITER));
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		PDAcroForm form = FormDataTools.getAcroForm(getDocument());
		if (form != null) {
			for (PDField field : form.getFieldTree()) {
				// Container fields have no value of their own and signature fields are left out,
				// so the two lists stay the same length and in the same order.
				if (field instanceof PDNonTerminalField || field instanceof PDSignatureField) {
					continue;
				}
				String value = field.getValueAsString();
				names.add(field.getFullyQualifiedName());
				// A field without a value still gets an empty cell, so its column lines up with
				// its name.
				values.add(value == null ? "" : value); //$NON-NLS-1$
			}
		}
		// If the document has no AcroForm, both rows are built from empty lists.
		String text = CSVTools.row(names, delimiter) + CSVTools.row(values, delimiter);
		OutputStream os = locator.getOutputStream();
		try {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			// The stream is closed even when the write fails.
			os.close();
		}
		// The locator that was written becomes the run's result.
		setResult(locator);
		ok();
	}

	/**
	 * The delimiter given as a Character or String, ',' if none.
	 */
	protected static char getColumnDelimiter(Object value) {
		// A Character is used as it is.
		if (value instanceof Character) {
			return ((Character) value).charValue();
		}
		if (value != null && String.valueOf(value).length() > 0) {
			String text = String.valueOf(value);
			// The two-character text backslash t means a tab. Otherwise the first character is
			// used, so ";" gives ';' and "ab" gives 'a'.
			return "\\t".equals(text) ? '\t' : text.charAt(0); //$NON-NLS-1$
		}
		// Both null and the empty string fall back to a comma.
		return ',';
	}

	@Override
	public ILocator getExportLocator() {
		// The target is read from the args under ARG_EXPORTLOCATOR and resolved through the
		// application's locator factory.
		return ArgTools.getLocator(getArgs(), ARG_EXPORTLOCATOR, null, ApplicationLocatorFactory.get());
	}
}
