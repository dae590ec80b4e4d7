/*
 * Copies a range of a source PDF's pages into the document next to an anchor page. basicRun
 * resolves the source, hands both PDFBox documents to importPages and marks the target dirty and
 * changed; importPages reads its args through getArgValue, resolves them with parseRange and
 * index, and inserts one copyPage result per index. The static copy, also used by the exchanger
 * and exporter, builds a standalone page dictionary and clones it with its annotations into the
 * cloner's document.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

/**
 * Copies pages of a source PDF ("sourceDocument": a document or a locator; "sourceDocument.pageRange":
 * "all", "3", "0-4", "1,3-5", 0 based) into the document ("document"), before or after
 * ("document.beforeAfter") a page ("document.page": "first", "last" or an index). The copies
 * keep their content, resources and annotations (annotations become plain annotations of the
 * new page).
 */
public class PageImporter extends CommonDocumentProcessor {

	public static final String ARG_RENAME_FIELDS = "renameFields"; //$NON-NLS-1$

	/**
	 * The indices (0 based, in order) a range string names within a page count.
	 */
	public static List<Integer> parseRange(String range, int count) {
		List<Integer> result = new ArrayList<Integer>();
		// Null, blank or "all" select every page in order; with a count of zero the list is empty.
		if (range == null || range.trim().isEmpty() || "all".equalsIgnoreCase(range.trim())) { //$NON-NLS-1$
			for (int i = 0; i < count; i++) {
				result.add(i);
			}
			return result;
		}
		for (String part : range.split(",")) { //$NON-NLS-1$
			String p = part.trim().toLowerCase(Locale.ROOT);
			if (p.isEmpty()) {
				continue;
			}
			// The dash is searched from the second character, so a leading minus is read as a
			// sign: "-2" is the single index -2, which the clamp below drops.
			int dash = p.indexOf('-', 1);
			int from;
			int to;
			if (dash > 0) {
				from = index(p.substring(0, dash).trim(), count);
				to = index(p.substring(dash + 1).trim(), count);
			} else {
				from = to = index(p, count);
			}
			// Indices are clamped to 0..count-1, a reversed span adds nothing, and duplicates are
			// kept: "1,3-5,1" with 5 pages gives [1, 3, 4, 1].
			for (int i = Math.max(0, from); i <= Math.min(count - 1, to); i++) {
				result.add(i);
			}
		}
		return result;
	}

	/**
	 * Only the lowercase words "first" and "last" are mapped; anything else must parse as an
	 * integer or throws NumberFormatException, and "last" with no pages gives -1.
	 */
	private static int index(String value, int count) {
		if ("last".equals(value)) { //$NON-NLS-1$
			return count - 1;
		}
		if ("first".equals(value)) { //$NON-NLS-1$
			return 0;
		}
		return Integer.parseInt(value);
	}

	public PageImporter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument target = getDocument();
		PDDocument targetDoc = (PDDocument) target.getImpl();
		Object source = getArgs().get("sourceDocument"); //$NON-NLS-1$
		PDDocument sourceDoc;
		boolean closeSource = false;
		if (source instanceof IDocument) {
			sourceDoc = (PDDocument) ((IDocument) source).getImpl();
		} else if (source instanceof ILocator) {
			sourceDoc = PDDocument.createFromLocator((ILocator) source);
			closeSource = true;
		} else {
			throw new IOException("no source document"); //$NON-NLS-1$
		}
		try {
			int imported = importPages(targetDoc.cosGetDoc().cosGetPDFBox(), sourceDoc.cosGetDoc().cosGetPDFBox());
			targetDoc.setDirty(true);
			if (target instanceof CommonDocument) {
				((CommonDocument<?>) target).setChanged(true);
				((CommonDocument<?>) target).triggerChangedAll();
			}
			setResult(Integer.valueOf(imported));
		} finally {
			if (closeSource) {
				sourceDoc.close();
			}
		}
		ok();
	}

	/**
	 * A copy of the source page for the target document.
	 */
	protected PDPage copyPage(PDFCloneUtility cloner, PDPage sourcePage) throws IOException {
		return copy(cloner, sourcePage);
	}

	/**
	 * A copy of the source page for the cloner's document (not yet added to its page tree).
	 */
	public static PDPage copy(PDFCloneUtility cloner, PDPage sourcePage) throws IOException {
		COSDictionary dict = new COSDictionary(sourcePage.getCOSObject());
		// Parent is dropped so cloning does not pull in the source page tree, annotations are
		// copied apart below, and StructParents points into a structure tree this copy does not
		// bring along.
		dict.removeItem(COSName.PARENT);
		dict.removeItem(COSName.ANNOTS);
		dict.removeItem(COSName.getPDFName("StructParents")); //$NON-NLS-1$
		// These values may be inherited from ancestors in the source tree; the getters resolve
		// them, and writing them onto the page keeps them now that Parent is gone.
		dict.setItem(COSName.MEDIA_BOX, sourcePage.getMediaBox());
		dict.setItem(COSName.CROP_BOX, sourcePage.getCropBox());
		dict.setItem(COSName.RESOURCES, sourcePage.getResources());
		dict.setInt(COSName.ROTATE, sourcePage.getRotation());
		PDPage page = new PDPage((COSDictionary) cloner.cloneForNewDocument(dict));
		COSArray annots = new COSArray();
		for (PDAnnotation annotation : sourcePage.getAnnotations()) {
			// Each annotation loses its page, parent and popup links so cloning stays within the
			// annotation; the clone is then pointed at the new page.
			COSDictionary a = new COSDictionary(annotation.getCOSObject());
			a.removeItem(COSName.P);
			a.removeItem(COSName.PARENT);
			a.removeItem(COSName.getPDFName("Popup")); //$NON-NLS-1$
			COSBase clone = cloner.cloneForNewDocument(a);
			if (clone instanceof COSDictionary) {
				((COSDictionary) clone).setItem(COSName.P, page.getCOSObject());
				annots.add(clone);
			}
		}
		if (annots.size() > 0) {
			page.getCOSObject().setItem(COSName.ANNOTS, annots);
		}
		return page;
	}

	/**
	 * Copies the pages; the number copied.
	 */
	protected int importPages(org.apache.pdfbox.pdmodel.PDDocument target, org.apache.pdfbox.pdmodel.PDDocument source)
			throws IOException {
		List<Integer> indices = parseRange(getArgValue("sourceDocument.pageRange", "all"), source.getNumberOfPages()); //$NON-NLS-1$ //$NON-NLS-2$
		PDPageTree pages = target.getPages();
		int count = pages.getCount();
		String where = getArgValue("document.page", "last"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean before = "before".equalsIgnoreCase(getArgValue("document.beforeAfter", "after")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The anchor is clamped into the tree: with 3 pages "last" and "7" give index 2, "-1"
		// gives 0; an empty target has no anchor, so copies are appended.
		PDPage reference = count == 0 ? null : pages.get(Math.max(0, Math.min(count - 1, index(where, count))));
		PDFCloneUtility cloner = new PDFCloneUtility(target);
		List<PDPage> sourcePages = new ArrayList<PDPage>();
		for (int index : indices) {
			sourcePages.add(source.getPage(index));
		}
		for (PDPage sourcePage : sourcePages) {
			PDPage copy = copyPage(cloner, sourcePage);
			if (reference == null) {
				pages.add(copy);
			} else if (before) {
				pages.insertBefore(copy, reference);
			} else {
				pages.insertAfter(copy, reference);
				// Before mode puts every copy before the same anchor; after mode moves the anchor
				// to the newest copy, so A then B after R gives R, A, B.
				reference = copy;
			}
		}
		return indices.size();
	}

	protected String getArgValue(String name, String defaultValue) {
		Object value = getArgs().get(name);
		// A present arg becomes a string through String.valueOf; otherwise ArgTools.getString is
		// asked, and any RuntimeException from it yields the default.
		if (value != null) {
			return String.valueOf(value);
		}
		try {
			return ArgTools.getString(getArgs(), name, defaultValue);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
