/*
 * Reports what was changed after a signed revision. It cuts the file bytes at the revision's
 * length and loads that prefix and the whole file as two PDFBox documents. It then compares them
 * in a fixed order: fields, then pages, then catalog entries, all adding to one list.
 * getSubsequentChanges computes that list on the first call and returns the same cached list on
 * every later call. Fields are matched by fully qualified name, annotations by a text description,
 * and catalog values by their string form.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.pdf.cos.COSTools;
import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Finds the changes made to a PDF document after the revision a signature signs: the signed
 * revision and the whole file are read with PDFBox and compared field by field, annotation by
 * annotation and page by page.
 */
public class PDFChangeProvider implements IChangeProvider {

	/**
	 * Modification words used both as WidgetChange modifications and as suffixes of annotation and
	 * catalog descriptions.
	 */
	private static final String MOD_ADDED = "added"; //$NON-NLS-1$

	private static final String MOD_REMOVED = "removed"; //$NON-NLS-1$

	/**
	 * Supplies the document bytes and the signed revision that computeChanges cuts them at.
	 */
	private final PDFSignatureContainerEntry entry;

	/**
	 * Null until the first getSubsequentChanges call; after that it is the shared result.
	 */
	private List<IPDFDocumentChange> changes;

	public PDFChangeProvider(PDFSignatureContainerEntry entry) {
		this.entry = entry;
	}

	/**
	 * Snapshot of one terminal field: its change type, the string form of /V (null when /V is
	 * absent), and its widget count.
	 */
	private static class FieldInfo {
		String type;

		String value;

		int widgets;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T extends IDocumentChange> List<T> getSubsequentChanges() throws IOException {
		if (changes == null) {
			changes = computeChanges();
		}
		return (List<T>) (List<?>) changes;
	}

	/**
	 * Throws when the bytes or the signed revision are missing. Example: in a 12000-byte file
	 * whose signed revision is 9000 bytes long, "before" is bytes 0 to 8999 and "after" is all
	 * 12000 bytes.
	 */
	protected List<IPDFDocumentChange> computeChanges() throws IOException {
		byte[] bytes = entry.getDoc().cosGetDoc().stGetDoc().getBytes();
		COSTools.IRevision revision = entry.getSignedRevision();
		if (bytes == null || revision == null) {
			throw new IOException("signed revision not found"); //$NON-NLS-1$
		}
		List<IPDFDocumentChange> result = new ArrayList<>();
		// A revision that reaches the file end means nothing was appended, so the list stays
		// empty.
		if (revision.getLength() >= bytes.length) {
			return result;
		}
		// Both documents are closed when the comparisons finish or throw.
		try (PDDocument before = PDDocument.load(Arrays.copyOf(bytes, (int) revision.getLength()));
				PDDocument after = PDDocument.load(bytes)) {
			compareFields(before, after, result);
			comparePages(before, after, result);
			compareCatalog(before, after, result);
		}
		return result;
	}

	/**
	 * Reports catalog entries that were added, removed or whose string form differs; the key is
	 * the description, with " removed" appended for removed keys.
	 */
	protected void compareCatalog(PDDocument before, PDDocument after, List<IPDFDocumentChange> result) {
		COSDictionary catBefore = before.getDocumentCatalog().getCOSObject();
		COSDictionary catAfter = after.getDocumentCatalog().getCOSObject();
		// keys of both revisions: added, changed and removed ones
		Set<COSName> keys = new LinkedHashSet<COSName>(catAfter.keySet());
		// The union keeps the "after" keys first, then the keys that exist only before.
		keys.addAll(catBefore.keySet());
		for (COSName key : keys) {
			// The form and the page tree are skipped here because compareFields and comparePages
			// already cover them.
			if (COSName.ACRO_FORM.equals(key) || COSName.PAGES.equals(key)) {
				continue;
			}
			boolean added = !catBefore.containsKey(key);
			boolean removed = !catAfter.containsKey(key);
			if (added || removed || !Objects.equals(String.valueOf(catBefore.getDictionaryObject(key)),
					String.valueOf(catAfter.getDictionaryObject(key)))) {
				// validation data (DSS) and metadata may be appended after signing
				String type = "DSS".equals(key.getName()) ? "ignorable" : "allowed"; //$NON-NLS-1$ //$NON-NLS-2$
				result.add(new CommonDocumentChange(type, removed ? key.getName() + " " + MOD_REMOVED : key.getName())); //$NON-NLS-1$
			}
		}
	}

	/**
	 * New fields yield "added" widget changes plus a value change when they carry /V. Kept fields
	 * yield a value change when the /V strings differ, and one widget change when the counts
	 * differ, whatever the difference: going from 1 to 3 widgets gives a single "added". Fields
	 * that are gone yield one "removed" change.
	 */
	protected void compareFields(PDDocument before, PDDocument after, List<IPDFDocumentChange> result) {
		Map<String, FieldInfo> fieldsBefore = collectFields(before);
		Map<String, FieldInfo> fieldsAfter = collectFields(after);
		for (Map.Entry<String, FieldInfo> e : fieldsAfter.entrySet()) {
			FieldInfo old = fieldsBefore.get(e.getKey());
			FieldInfo now = e.getValue();
			if (old == null) {
				// At least one change, even for a field with no widgets; 0 widgets gives 1 entry,
				// 2 widgets give 2.
				for (int i = 0; i < Math.max(1, now.widgets); i++) {
					result.add(new WidgetChange(e.getKey(), now.type, MOD_ADDED));
				}
				if (now.value != null) {
					result.add(new FieldValueChange(e.getKey(), now.type));
				}
			} else {
				if (!Objects.equals(old.value, now.value)) {
					result.add(new FieldValueChange(e.getKey(), now.type));
				}
				if (old.widgets != now.widgets) {
					result.add(new WidgetChange(e.getKey(), now.type,
							now.widgets > old.widgets ? MOD_ADDED : MOD_REMOVED));
				}
			}
		}
		// Second pass: fields that exist only in the signed revision.
		for (String name : fieldsBefore.keySet()) {
			if (!fieldsAfter.containsKey(name)) {
				result.add(new WidgetChange(name, fieldsBefore.get(name).type, MOD_REMOVED));
			}
		}
	}

	/**
	 * Only terminal fields are collected; if two of them share a fully qualified name, the later
	 * one replaces the earlier in the map.
	 */
	protected Map<String, FieldInfo> collectFields(PDDocument doc) {
		Map<String, FieldInfo> result = new LinkedHashMap<>();
		PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
		if (form == null) {
			return result;
		}
		for (PDField field : form.getFieldTree()) {
			if (!(field instanceof org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField)) {
				continue;
			}
			FieldInfo info = new FieldInfo();
			info.type = getType(field);
			info.value = field.getCOSObject().getDictionaryObject(COSName.V) == null ? null
					: String.valueOf(field.getCOSObject().getDictionaryObject(COSName.V));
			info.widgets = ((org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField) field).getWidgets().size();
			result.put(field.getFullyQualifiedName(), info);
		}
		return result;
	}

	/**
	 * Same classification as FormChangeType.getType, applied to PDFBox field classes; a signature
	 * whose /V sub filter is ETSI.RFC3161 counts as a timestamp.
	 */
	protected String getType(PDField field) {
		if (field instanceof PDSignatureField) {
			COSDictionary sig = (COSDictionary) field.getCOSObject().getDictionaryObject(COSName.V);
			if (sig != null && "ETSI.RFC3161".equals(sig.getNameAsString(COSName.SUB_FILTER))) { //$NON-NLS-1$
				return FormChangeType.TYPE_TIMESTAMP;
			}
			return FormChangeType.TYPE_SIGNATURE;
		}
		if (field instanceof PDTextField) {
			return FormChangeType.TYPE_TEXT;
		}
		if (field instanceof PDButton) {
			return FormChangeType.TYPE_BUTTON;
		}
		if (field instanceof PDChoice) {
			return FormChangeType.TYPE_CHOICE;
		}
		return FormChangeType.TYPE_UNKNOWN;
	}

	/**
	 * A changed page count is reported once, and only the pages both revisions have are compared.
	 * Example: 3 pages before and 4 after gives "page count 3 -> 4", then pages 1 to 3 are
	 * compared.
	 */
	protected void comparePages(PDDocument before, PDDocument after, List<IPDFDocumentChange> result)
			throws IOException {
		int countBefore = before.getNumberOfPages();
		int countAfter = after.getNumberOfPages();
		if (countBefore != countAfter) {
			result.add(new CommonDocumentChange("page", "page count " + countBefore + " -> " + countAfter)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (int i = 0; i < Math.min(countBefore, countAfter); i++) {
			PDPage pageBefore = before.getPage(i);
			PDPage pageAfter = after.getPage(i);
			// Pages are compared on the bytes of their contents, and their descriptions are
			// numbered from 1.
			if (!Arrays.equals(readContents(pageBefore), readContents(pageAfter))) {
				result.add(new CommonDocumentChange("content", "page " + (i + 1))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			List<String> annotsBefore = describeAnnotations(pageBefore);
			List<String> annotsAfter = describeAnnotations(pageAfter);
			for (String annot : annotsAfter) {
				// Works as a multiset match: each "after" description uses up one equal "before"
				// description. With two identical annotations before and one after, one is left
				// over and reported as removed.
				if (!annotsBefore.remove(annot)) {
					result.add(new CommonDocumentChange("annotation", annot + " " + MOD_ADDED)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// Whatever was not matched above exists only in the signed revision.
			for (String annot : annotsBefore) {
				result.add(new CommonDocumentChange("annotation", annot + " " + MOD_REMOVED)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * The non-widget annotations of a page, each as subtype, rectangle and contents (widgets are
	 * compared as fields).
	 */
	protected List<String> describeAnnotations(PDPage page) throws IOException {
		List<String> result = new ArrayList<>();
		for (PDAnnotation annotation : page.getAnnotations()) {
			if ("Widget".equals(annotation.getSubtype())) { //$NON-NLS-1$
				continue;
			}
			result.add(annotation.getSubtype() + " " + annotation.getRectangle() + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ annotation.getContents());
		}
		return result;
	}

	/**
	 * A page without contents gives an empty array, so it compares equal to a page with empty
	 * contents.
	 */
	protected byte[] readContents(PDPage page) throws IOException {
		try (InputStream in = page.getContents()) {
			// The stream is closed after reading, and also when reading throws.
			return in == null ? new byte[0] : in.readAllBytes();
		}
	}
}
