package de.obvara.pdf.app.text;

import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextCollector;
import de.obvara.pdf.content.text.CSTextElement;
import de.obvara.pdf.pd.PDPage;

import java.util.Collections;
import java.util.List;

/**
 * Provides all glyphs of a page by interpreting its content; the result is kept with the
 * page's content stream object until that changes.
 */
public class FullLayoutProvider implements ITextLayoutProvider {

	/**
	 * Holds no state; the cache lives on the page objects.
	 */
	public static final FullLayoutProvider INSTANCE = new FullLayoutProvider();

	/**
	 * A private identity key, so no other attribute can use the same slot.
	 */
	private static final Object ATTR_LAYOUT = new Object();

	private static class Cached {
		byte[] content;

		List<CSTextElement> elements;
	}

	@Override
	public List<CSTextElement> getLayout(PDPage page) {
		// The cache is checked against the full content bytes, so any change of the content
		// invalidates it. The bytes are read and compared on every call.
		byte[] content = page.getContentStream().getBytes();
		Cached cached = (Cached) page.cosGetObject().getAttribute(ATTR_LAYOUT);
		if (cached != null && java.util.Arrays.equals(cached.content, content)) {
			return cached.elements;
		}
		CSTextCollector collector = new CSTextCollector();
		try {
			new CSDeviceBasedInterpreter(null, collector).process(page.getContentStream(), page.getResources());
		} catch (CSException e) {
			// keep what was collected
		}
		cached = new Cached();
		cached.content = content;
		// Unmodifiable because every caller gets the same list.
		cached.elements = Collections.unmodifiableList(collector.getElements());
		page.cosGetObject().setAttribute(ATTR_LAYOUT, cached);
		return cached.elements;
	}
}
