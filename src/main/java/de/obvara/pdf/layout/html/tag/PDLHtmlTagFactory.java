package de.obvara.pdf.layout.html.tag;

import de.obvara.pdf.layout.html.parser.PDLTextHtmlParser;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles HTML tags the text parser does not know itself. The active factory hands a tag on to
 * the factories registered with it, in the order registered, until one handles it.
 */
public class PDLHtmlTagFactory {

	/**
	 * The single active factory. It has no tag handling of its own, so it only delegates.
	 */
	private static final PDLHtmlTagFactory Active = new PDLHtmlTagFactory();

	public static PDLHtmlTagFactory getActive() {
		return Active;
	}

	/**
	 * Copy-on-write, so registering during a parse does not disturb a running loop.
	 */
	private final List<PDLHtmlTagFactory> factories = new CopyOnWriteArrayList<>();

	/**
	 * Handle a start (or empty) tag; false when this factory does not handle <code>tag</code>.
	 */
	public boolean handleStartTag(PDLTextHtmlParser parser, String tag, Map<String, String> attributes)
			throws PDLParseException {
		for (PDLHtmlTagFactory factory : factories) {
			if (factory.handleStartTag(parser, tag, attributes)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handle an end tag; false when this factory does not handle <code>tag</code>.
	 */
	public boolean handleEndTag(PDLTextHtmlParser parser, String tag) throws PDLParseException {
		for (PDLHtmlTagFactory factory : factories) {
			if (factory.handleEndTag(parser, tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Register a factory for further tags (once).
	 */
	public void registerTagFactory(PDLHtmlTagFactory factory) {
		// Not itself, not twice, and at most one factory per class: a second instance of a
		// registered class is ignored.
		if (factory != this && !factories.contains(factory)) {
			for (PDLHtmlTagFactory registered : factories) {
				if (registered.getClass() == factory.getClass()) {
					return;
				}
			}
			factories.add(factory);
		}
	}

	public void unregisterTagFactory(PDLHtmlTagFactory factory) {
		factories.remove(factory);
	}
}
