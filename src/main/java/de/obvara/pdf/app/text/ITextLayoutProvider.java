package de.obvara.pdf.app.text;

import de.obvara.pdf.content.text.CSTextElement;
import de.obvara.pdf.pd.PDPage;

import java.util.List;

/**
 * Provides the glyphs of a page (in the page's user space, in content order).
 */
public interface ITextLayoutProvider {

	/**
	 * The list may be shared and unmodifiable; callers copy it before changing it.
	 */
	public List<CSTextElement> getLayout(PDPage page);
}
