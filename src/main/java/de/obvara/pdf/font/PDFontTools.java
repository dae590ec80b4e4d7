/*
 * Walks a document's pages, annotation appearances and form default resources to gather each font
 * dictionary once. collect reads a resource dictionary's fonts and follows its XObjects through
 * collectStream, which reads the stream's own resources; collectAppearance descends nested
 * dictionaries down to their streams. One identity map shared by the whole walk marks visited
 * resources, streams and fonts, so shared or cyclic references are followed only once.
 */
package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the fonts of a document.
 */
public class PDFontTools {

	private static final COSName DK_Resources = COSName.constant("Resources"); //$NON-NLS-1$

	private static final COSName DK_AP = COSName.constant("AP"); //$NON-NLS-1$

	private static void collect(COSDictionary resources, List<PDFont> result, Map<Object, Object> seen) {
		// put returns the previous value, so a non-null result means this resource dictionary was
		// already walked; marking it before recursing stops cycles through XObjects.
		if (resources == null || seen.put(resources.cosGetBase(), Boolean.TRUE) != null) {
			return;
		}
		COSDictionary fonts = resources.get(PDResources.CN_RT_Font).asDictionary();
		if (fonts != null) {
			for (COSObject font : fonts.values()) {
				// Entries that are not dictionaries are skipped, and a font reached from several
				// resources is added only the first time.
				if (font.asDictionary() != null && seen.put(font.cosGetBase(), Boolean.TRUE) == null) {
					PDFont pdFont = (PDFont) PDFont.META.createFromCos(font);
					if (pdFont != null) {
						result.add(pdFont);
					}
				}
			}
		}
		COSDictionary xobjects = resources.get(PDResources.CN_RT_XObject).asDictionary();
		if (xobjects != null) {
			for (COSObject xobject : xobjects.values()) {
				collectStream(xobject.asStream(), result, seen);
			}
		}
	}

	private static void collectAppearance(COSObject object, List<PDFont> result, Map<Object, Object> seen) {
		if (object == null) {
			return;
		}
		if (object.asStream() != null) {
			collectStream(object.asStream(), result, seen);
		} else if (object.asDictionary() != null) {
			for (COSObject value : object.asDictionary().values()) {
				collectAppearance(value, result, seen);
			}
		}
	}

	private static void collectStream(COSStream stream, List<PDFont> result, Map<Object, Object> seen) {
		if (stream == null || seen.put(stream.cosGetBase(), Boolean.TRUE) != null) {
			return;
		}
		// The resources sit in the stream's own dictionary; when a stream has none, asDictionary
		// yields null, which collect returns on at once.
		collect(stream.getDict().get(DK_Resources).asDictionary(), result, seen);
	}

	/**
	 * The fonts the pages, their forms, the annotation appearances and the form's default
	 * resources use, each once (list of {@link PDFont}).
	 */
	public static List<PDFont> getFonts(PDDocument doc) {
		List<PDFont> result = new ArrayList<>();
		// Keys compare by identity, so each underlying object is recorded on its own even when
		// others are equal to it.
		Map<Object, Object> seen = new IdentityHashMap<>();
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			PDResources resources = page.getResources();
			if (resources != null) {
				collect(resources.cosGetDict(), result, seen);
			}
			for (PDAnnotation annotation : page.getAnnotations()) {
				collectAppearance(annotation.cosGetField(DK_AP), result, seen);
			}
		}
		PDAcroForm form = doc.getAcroForm();
		if (form != null) {
			collect(form.cosGetField(PDAcroForm.DK_DR).asDictionary(), result, seen);
		}
		return result;
	}

	private PDFontTools() {
	}
}
