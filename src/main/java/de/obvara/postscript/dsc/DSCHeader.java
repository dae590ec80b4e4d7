package de.obvara.postscript.dsc;

import java.util.ArrayList;
import java.util.List;

/**
 * The header comments of a DSC conforming PostScript document.
 */
public class DSCHeader {

	private final List<DSCHeaderComment> comments = new ArrayList<>();

	public DSCHeader() {
		super();
	}

	/**
	 * Add the comment; with replace an earlier comment of the same tag is replaced, else the
	 * first one stays the one {@link #getComment(String)} finds (as DSC says for headers).
	 */
	public synchronized void addComment(DSCHeaderComment comment, boolean replace) {
		if (replace) {
			for (int i = 0; i < comments.size(); i++) {
				// Only the first comment of the tag is replaced; if there is no match, the comment
				// is appended.
				if (comments.get(i).getTag().equals(comment.getTag())) {
					comments.set(i, comment);
					return;
				}
			}
		}
		comments.add(comment);
	}

	/**
	 * The first comment of the tag, null if none.
	 */
	public synchronized DSCHeaderComment getComment(String tag) {
		for (DSCHeaderComment comment : comments) {
			if (comment.getTag().equals(tag)) {
				return comment;
			}
		}
		return null;
	}

	/**
	 * An option by expression: "Tag" is the first option of the tag's comment (the text of
	 * text-valued comments such as Title), "Tag.n" its option n (from 0); null if there is none.
	 */
	public Object getCommentOption(String expression) {
		if (expression == null) {
			return null;
		}
		// The whole expression is tried as a tag first, so a tag containing a dot wins over option
		// syntax.
		DSCHeaderComment comment = getComment(expression);
		if (comment != null) {
			return comment.getOption(0);
		}
		int dot = expression.lastIndexOf('.');
		// No dot, or a dot at position 0, gives null.
		if (dot <= 0) {
			return null;
		}
		comment = getComment(expression.substring(0, dot));
		if (comment == null) {
			return null;
		}
		try {
			// A negative or out-of-range index yields null through getOption, e.g.
			// "BoundingBox.9".
			return comment.getOption(Integer.parseInt(expression.substring(dot + 1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized List<DSCHeaderComment> getComments() {
		return new ArrayList<>(comments);
	}

	@Override
	public String toString() {
		return "DSCHeader " + comments; //$NON-NLS-1$
	}
}
