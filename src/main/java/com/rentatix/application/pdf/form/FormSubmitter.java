/*
 * submit checks the URL, getFormat picks the format, and createPayload turns the document into
 * bytes. For PDF the whole document is written; other formats first gather the selected field
 * values through collectValues and then encode them. The URL scheme then routes the same bytes to
 * submitMail or submitHttp. responseCode is the only state that changes between calls, and only
 * submitHttp sets it.
 */
package com.rentatix.application.pdf.form;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.pdmodel.fdf.FDFDictionary;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.fdf.FDFField;
import org.apache.pdfbox.pdmodel.common.filespecification.PDSimpleFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;

/**
 * Submits the form data of a PDF document: builds the payload (FDF, XFDF, HTML form data, CSV
 * or the whole PDF) from the selected fields and sends it to the target, an http(s): URL (POST,
 * or GET for HTML form data) or a mailto: URL (a mail with the payload attached, through the
 * interactive mail gateway).
 */
public class FormSubmitter {

	/** The formats. */
	public static final String FORMAT_CSV = "CSV"; //$NON-NLS-1$

	public static final String FORMAT_FDF = "FDF"; //$NON-NLS-1$

	public static final String FORMAT_HTML = "HTML"; //$NON-NLS-1$

	public static final String FORMAT_PDF = "PDF"; //$NON-NLS-1$

	public static final String FORMAT_XFDF = "XFDF"; //$NON-NLS-1$

	/**
	 * Its impl must be a PDDocument, because getPDFBox and the PDF payload cast it.
	 */
	private final IDocument document;

	/**
	 * Set by submitHttp once a server answers; keeps its last value (0 before any) after mail
	 * submissions.
	 */
	private int responseCode;

	public FormSubmitter(IDocument document) {
		this.document = document;
	}

	/**
	 * The field values to send (fully qualified name to value, in form order).
	 */
	protected Map<String, String> collectValues(FormSubmitData data) {
		// A linked map keeps the field tree's order, which the CSV columns, FDF fields and form
		// data all follow.
		Map<String, String> result = new LinkedHashMap<String, String>();
		PDAcroForm form = getPDFBox().getDocumentCatalog().getAcroForm();
		if (form == null) {
			return result;
		}
		for (PDField field : form.getFieldTree()) {
			// Only terminal fields carry values; a parent's name still selects its children
			// through the prefix rule in isSelected.
			if (field instanceof PDNonTerminalField) {
				continue;
			}
			String name = field.getFullyQualifiedName();
			if (!isSelected(data, name)) {
				continue;
			}
			String value = field.getValueAsString();
			// Empty or absent values are dropped only when data.empty is false; otherwise they are
			// kept as empty strings.
			if ((value == null || value.isEmpty()) && !data.empty) {
				continue;
			}
			result.put(name, value == null ? "" : value); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Gives two CRLF-terminated lines, a header of names and a row of values, e.g. {a=1, b=x,y}
	 * gives a,b and 1,"x,y".
	 */
	protected byte[] createCSV(Map<String, String> values) {
		StringBuilder names = new StringBuilder();
		StringBuilder row = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (names.length() > 0) {
				names.append(',');
				row.append(',');
			}
			names.append(csv(entry.getKey()));
			row.append(csv(entry.getValue()));
		}
		return (names + "\r\n" + row + "\r\n").getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The fully qualified names are set as partial names, so no field hierarchy is built; the
	 * document's local file name becomes /F when it has a locator.
	 */
	protected FDFDocument createFDF(Map<String, String> values) throws IOException {
		FDFDocument fdf = new FDFDocument();
		FDFDictionary dict = fdf.getCatalog().getFDF();
		List<FDFField> fields = new ArrayList<FDFField>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			FDFField field = new FDFField();
			field.setPartialFieldName(entry.getKey());
			field.setValue(entry.getValue());
			fields.add(field);
		}
		dict.setFields(fields);
		if (document.getLocator() != null) {
			PDSimpleFileSpecification file = new PDSimpleFileSpecification();
			file.setFile(document.getLocator().getLocalName());
			dict.setFile(file);
		}
		return fdf;
	}

	/**
	 * Keys and values are encoded in the given charset and joined as k=v with '&', e.g. {name=A B}
	 * gives name=A+B; an unknown charset throws UnsupportedEncodingException.
	 */
	protected String createFormData(Map<String, String> values, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), charset));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), charset));
		}
		return sb.toString();
	}

	/**
	 * Quotes only values holding a comma, quote, CR or LF and doubles the inner quotes, e.g. x"y
	 * becomes "x""y".
	 */
	protected String csv(String value) {
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
			return value;
		}
		return '"' + value.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The format to send in.
	 */
	public String getFormat(FormSubmitData data) {
		// submitAs wins over all flags: XML maps to XFDF and anything else passes on upper-cased,
		// e.g. csv gives CSV, while an unknown value ends in createPayload's FDF branch.
		if (data.submitAs != null) {
			String as = data.submitAs.toUpperCase(Locale.ROOT);
			return "XML".equals(as) ? FORMAT_XFDF : as; //$NON-NLS-1$
		}
		// Without submitAs the order is pdf, then xml, then fdf; with all three false the data go
		// as HTML form data.
		if (data.pdf) {
			return FORMAT_PDF;
		}
		if (data.xml) {
			return FORMAT_XFDF;
		}
		return data.fdf ? FORMAT_FDF : FORMAT_HTML;
	}

	protected org.apache.pdfbox.pdmodel.PDDocument getPDFBox() {
		return ((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
	}

	/**
	 * The HTTP status of the last submission to an http(s) URL.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * A listed name selects itself and its descendants, e.g. addr matches addr and addr.city but
	 * not address; exclude inverts this so listed fields are left out and all others sent.
	 */
	protected boolean isSelected(FormSubmitData data, String name) {
		if (data.fields == null || data.fields.isEmpty()) {
			return true;
		}
		boolean listed = false;
		for (Object entry : data.fields) {
			String listedName = String.valueOf(entry);
			if (name.equals(listedName) || name.startsWith(listedName + ".")) { //$NON-NLS-1$
				listed = true;
				break;
			}
		}
		return data.exclude ? !listed : listed;
	}

	/**
	 * Unknown formats get the form-urlencoded type, the same as HTML.
	 */
	protected String mimeType(String format) {
		if (FORMAT_FDF.equals(format)) {
			return "application/vnd.fdf"; //$NON-NLS-1$
		} else if (FORMAT_XFDF.equals(format)) {
			return "application/vnd.adobe.xfdf"; //$NON-NLS-1$
		} else if (FORMAT_PDF.equals(format)) {
			return "application/pdf"; //$NON-NLS-1$
		} else if (FORMAT_CSV.equals(format)) {
			return "text/csv"; //$NON-NLS-1$
		}
		return "application/x-www-form-urlencoded"; //$NON-NLS-1$
	}

	/**
	 * The payload in the format.
	 */
	public byte[] createPayload(FormSubmitData data, String format) throws IOException {
		// The whole document is written, so field selection and the empty flag play no part.
		if (FORMAT_PDF.equals(format)) {
			return ((PDDocument) document.getImpl()).cosGetDoc().write(false);
		}
		Map<String, String> values = collectValues(data);
		if (FORMAT_CSV.equals(format)) {
			return createCSV(values);
		}
		if (FORMAT_HTML.equals(format)) {
			// Defaults to UTF-8; the encoded text is plain ASCII, so US-ASCII bytes lose nothing.
			String charset = data.charset == null ? "UTF-8" : data.charset; //$NON-NLS-1$
			return createFormData(values, charset).getBytes(StandardCharsets.US_ASCII);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every other format becomes FDF bytes unless it is XFDF; try-with-resources closes the
		// FDF document after writing.
		try (FDFDocument fdf = createFDF(values)) {
			if (FORMAT_XFDF.equals(format)) {
				Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
				// saveXFDF flushes and closes the writer itself
				fdf.saveXFDF(writer);
			} else {
				fdf.save(out);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Sends the form data as the submission data say.
	 */
	public void submit(FormSubmitData data) throws IOException {
		// Rejects a missing or blank URL before any payload is built.
		if (data == null || data.url == null || data.url.trim().isEmpty()) {
			throw new IOException("no submit URL"); //$NON-NLS-1$
		}
		String url = data.url.trim();
		String format = getFormat(data);
		byte[] payload = createPayload(data, format);
		// Case-insensitive check of the first seven characters; every other URL goes to
		// submitHttp.
		if (url.regionMatches(true, 0, "mailto:", 0, 7)) { //$NON-NLS-1$
			submitMail(url, format, payload);
		} else {
			// GET applies only to HTML form data; the flag is ignored for other formats.
			submitHttp(url, format, payload, data.get && FORMAT_HTML.equals(format));
		}
	}

	protected void submitHttp(String url, String format, byte[] payload, boolean get) throws IOException {
		URL target = get ? new URL(url + (url.indexOf('?') < 0 ? "?" : "&") //$NON-NLS-1$ //$NON-NLS-2$
				+ new String(payload, StandardCharsets.US_ASCII)) : new URL(url);
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		try {
			if (!get) {
				connection.setRequestMethod("POST"); //$NON-NLS-1$
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", mimeType(format)); //$NON-NLS-1$
				try (OutputStream out = connection.getOutputStream()) {
					out.write(payload);
				}
			}
			responseCode = connection.getResponseCode();
			// The response body is not read: the stream is closed at once. Statuses of 400 and up
			// come through the error stream, which may be null.
			InputStream in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				in.close();
			}
			// The exception comes after responseCode is stored, so callers can still read the
			// status.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("HTTP " + responseCode + " from " + url); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Mails the payload as an attachment to the recipients of the mailto: URL (its subject,
	 * cc, bcc and body parameters are used too).
	 */
	protected void submitMail(String url, String format, byte[] payload) throws IOException {
		// Drops the seven-character mailto: prefix; the rest splits at the first '?' into
		// recipients and query.
		String rest = url.substring(7);
		String query = null;
		int q = rest.indexOf('?');
		if (q >= 0) {
			query = rest.substring(q + 1);
			rest = rest.substring(0, q);
		}
		SimpleMail mail = new SimpleMail();
		// Recipients are URL-decoded and then split at commas or semicolons, with blank entries
		// skipped, e.g. a,,b yields a and b.
		for (String to : URLDecoder.decode(rest, "UTF-8").split("[,;]")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!to.trim().isEmpty()) {
				mail.addRecipient(to.trim());
			}
		}
		if (query != null) {
			// Parameters without '=' are skipped, keys match case-insensitively, and unknown keys
			// are ignored; each cc or bcc value is added as one recipient without splitting.
			for (String param : query.split("&")) { //$NON-NLS-1$
				int eq = param.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String key = param.substring(0, eq).toLowerCase(Locale.ROOT);
				String value = URLDecoder.decode(param.substring(eq + 1), "UTF-8"); //$NON-NLS-1$
				if ("subject".equals(key)) { //$NON-NLS-1$
					mail.setSubject(value);
				} else if ("body".equals(key)) { //$NON-NLS-1$
					mail.setText(value);
				} else if ("cc".equals(key)) { //$NON-NLS-1$
					mail.addCcRecipient(value);
				} else if ("bcc".equals(key)) { //$NON-NLS-1$
					mail.addBccRecipient(value);
				}
			}
		}
		// The attachment is named from the document's local name without its extension, or form
		// without a locator; HTML data go as txt, other formats as the lower-cased format, e.g.
		// report.pdf sent as FDF gives report and fdf.
		String base = document.getLocator() == null ? "form" : stripExtension(document.getLocator().getLocalName()); //$NON-NLS-1$
		String extension = FORMAT_HTML.equals(format) ? "txt" : format.toLowerCase(Locale.ROOT); //$NON-NLS-1$
		mail.addAttachment(new ByteArrayLocator(payload, base, extension));
		try {
			InteractiveMailGateway.get().send(mail, true);
		} catch (MailException e) {
			// Mail errors surface as IOException, so callers handle both routes alike.
			throw new IOException(e.getMessage(), e);
		}
	}

	protected String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name whose only dot is its first character, such as .profile, whole;
		// a.b.pdf gives a.b.
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
