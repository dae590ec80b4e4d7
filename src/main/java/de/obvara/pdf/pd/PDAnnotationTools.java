package de.obvara.pdf.pd;

import java.util.List;

import de.obvara.pdf.cos.COSName;

/**
 * Annotation helpers: the page of an annotation, the next and previous annotation through all
 * pages, the "on" state of a check box.
 */
public final class PDAnnotationTools {

	/**
	 * The annotation after the given one, going on to the following pages and from the last
	 * page to the first; null when there is none.
	 */
	public static PDAnnotation getNextAnnotationAllPages(PDAnnotation annotation) {
		// Without /P and without any page listing the annotation there is no page to start from,
		// so there is no neighbour either.
		PDPage page = getPage(annotation);
		if (page == null) {
			return null;
		}
		List<PDAnnotation> annotations = page.getAnnotations();
		// The index is -1 when the page came from /P but does not list the annotation; the search
		// then goes on with the following pages.
		int index = annotations.indexOf(annotation);
		if (index >= 0 && index + 1 < annotations.size()) {
			return annotations.get(index + 1);
		}
		PDPage next = page;
		// The search stops once it wraps back to the starting page. With one annotation in the
		// whole document, that annotation comes back as its own successor.
		do {
			next = next.getNextPage();
			if (next == null) {
				PDDocument doc = page.getDoc();
				// Without a document the page itself is taken, so the loop makes a single pass.
				next = doc == null ? page : doc.getPageTree().getFirstPage();
			}
			annotations = next.getAnnotations();
			if (!annotations.isEmpty()) {
				return annotations.get(0);
			}
		} while (!next.equals(page));
		return null;
	}

	/**
	 * The page of an annotation (/P, else searched in the document), or null.
	 */
	public static PDPage getPage(PDAnnotation annotation) {
		// /P counts only if that page really lists the annotation.
		PDPage page = (PDPage) PDPage.META.createFromCos(annotation.cosGetField(PDAnnotation.DK_P));
		if (page != null && page.getAnnotations().contains(annotation)) {
			return page;
		}
		PDDocument doc = annotation.getDoc();
		if (doc == null) {
			// Without a document there is nothing to search, so the unchecked /P page (possibly
			// null) is returned.
			return page;
		}
		for (PDPage current = doc.getPageTree().getFirstPage(); current != null; current = current.getNextPage()) {
			if (current.getAnnotations().contains(annotation)) {
				return current;
			}
		}
		// The annotation is on no page: fall back to the /P page, unchecked, or null.
		return page;
	}

	/**
	 * The annotation before the given one, going back to the preceding pages and from the first
	 * page to the last; null when there is none.
	 */
	public static PDAnnotation getPreviousAnnotationAllPages(PDAnnotation annotation) {
		PDPage page = getPage(annotation);
		if (page == null) {
			return null;
		}
		List<PDAnnotation> annotations = page.getAnnotations();
		int index = annotations.indexOf(annotation);
		// An index of 0 or -1 (not listed) both continue with the preceding pages.
		if (index > 0) {
			return annotations.get(index - 1);
		}
		PDPage previous = page;
		do {
			previous = previous.getPreviousPage();
			if (previous == null) {
				PDDocument doc = page.getDoc();
				previous = doc == null ? page : doc.getPageTree().getLastPage();
			}
			annotations = previous.getAnnotations();
			if (!annotations.isEmpty()) {
				return annotations.get(annotations.size() - 1);
			}
		} while (!previous.equals(page));
		return null;
	}

	/**
	 * The state a check box or radio button widget shows when checked (its appearance state
	 * other than Off); "Yes" when it has none.
	 */
	public static COSName getStateChecked(PDWidgetAnnotation widget) {
		COSName state = widget.getAltAppearanceState();
		// "Yes" is used when no state other than Off is found.
		return state == null ? COSName.constant("Yes") : state; //$NON-NLS-1$
	}

	private PDAnnotationTools() {
	}
}
