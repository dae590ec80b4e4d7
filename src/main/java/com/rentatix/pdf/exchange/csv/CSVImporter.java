/*
 * Reads the whole import file as UTF-8 text without a leading byte order mark and parses it into
 * rows with the chosen delimiter. Row 0 gives the field names and row rowIndex+1 the values. Each
 * named terminal, non-signature field is set from the cell in the same column. Fields the form
 * rejects are logged and skipped. The document is marked changed at the end.
 */
package com.rentatix.pdf.exchange.csv;

import com.rentatix.instrument.exchange.framework.StreamImporter;
import com.rentatix.pdf.exchange.xfdf.FormDataTools;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Fills the form of the PDF document ("document") from delimited text at "importLocator": the
 * first row names the fields, "rowIndex" (default 0) picks the data row after it; the delimiter
 * is "columnDelimiter" (default ','). Fields the row does not name keep their values.
 */
public class CSVImporter extends StreamImporter {

	public static final String ARG_COLUMNDELIMITER = "columnDelimiter"; //$NON-NLS-1$

	/**
	 * This is a zero-based index counted after the header row.
	 */
	public static final String ARG_ROWINDEX = "rowIndex"; //$NON-NLS-1$

	public CSVImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument document = getDocument();
		if (document == null) {
			throw new IOException("no document"); //$NON-NLS-1$
		}
		ILocator locator = getImportLocator();
		// A locator that does not exist fails the run before anything is read.
		if (locator == null || !locator.exists()) {
			throw new IOException("no import file " + (locator == null ? "" : locator.getFullName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		char delimiter = CSVExporter.getColumnDelimiter(getArgs().get(ARG_COLUMNDELIMITER));
		Object rowValue = getArgs().get(ARG_ROWINDEX);
		// A Number is truncated to an int and a missing value means 0. Any other value is trimmed
		// and parsed, so " 2 " gives 2 and non-numeric text throws NumberFormatException.
		int rowIndex = rowValue instanceof Number ? ((Number) rowValue).intValue()
				: rowValue == null ? 0 : Integer.parseInt(String.valueOf(rowValue).trim());
		List<List<String>> rows = CSVTools.parse(read(locator), delimiter);
		// With a header and two data rows (size 3), indexes 0 and 1 are valid. Index 2 fails
		// because 2+1 >= 3, as do negative indexes.
		if (rows.isEmpty() || rowIndex < 0 || rowIndex + 1 >= rows.size()) {
			throw new IOException("no row " + rowIndex + " in " + locator.getFullName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<String> names = rows.get(0);
		List<String> values = rows.get(rowIndex + 1);
		PDAcroForm form = FormDataTools.getAcroForm(document);
		if (form != null) {
			// Columns are paired only up to the shorter of the header and the data row. Extra
			// cells or names are ignored.
			for (int i = 0; i < names.size() && i < values.size(); i++) {
				// Names are trimmed before the lookup, but values are used as they are.
				PDField field = form.getField(names.get(i).trim());
				// Names not in the form are skipped, as are containers and signature fields.
				if (field == null || field instanceof PDNonTerminalField || field instanceof PDSignatureField) {
					continue;
				}
				try {
					field.setValue(values.get(i));
				} catch (IllegalArgumentException e) {
					// a value the field does not offer (e.g. a check box state)
					PACKAGE.Log.log(Level.WARN, field.getFullyQualifiedName() + ": " + e.getMessage()); //$NON-NLS-1$
				}
			}
		}
		// The document is notified even when there is no form, so the change is always reported
		// once after all fields are set.
		FormDataTools.documentChanged(document);
		ok();
	}

	/**
	 * Reads the whole stream into memory, closes it even on error, and decodes it as UTF-8.
	 */
	protected String read(ILocator locator) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = locator.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
		String text = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		// A leading U+FEFF is removed so that it does not stick to the first field name.
		return text.startsWith("\uFEFF") ? text.substring(1) : text; //$NON-NLS-1$
	}
}
