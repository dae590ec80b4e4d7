package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tags an XML document with its data: every element holding only text gives a tag named by
 * its path below the root ("order/customer/name") with the text as value. The tags are added
 * to the document and are the result.
 */
public class XMLTagDetector extends CommonDocumentProcessor {

	public XMLTagDetector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		List<Tag> tags = new ArrayList<Tag>();
		Object impl = getDocument().getImpl();
		// A non-DOM implementation or a document without a root element gives no tags, but the run
		// still succeeds.
		if (impl instanceof Document && ((Document) impl).getDocumentElement() != null) {
			// The empty prefix marks the root, which is never tagged itself.
			collect(((Document) impl).getDocumentElement(), "", tags); //$NON-NLS-1$
		}
		TagTools.addTags(getDocument(), tags);
		setResult(tags);
		ok();
	}

	protected void collect(Element element, String prefix, List<Tag> tags) {
		boolean hasElements = false;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				hasElements = true;
				// Without namespace support the local name is null, so the qualified node name is
				// used.
				String name = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
				collect((Element) child, prefix.isEmpty() ? name : prefix + "/" + name, tags); //$NON-NLS-1$
			}
		}
		// Only leaf elements below the root give tags; text mixed in with child elements is
		// ignored. E.g. <doc><order><id>7</id></order></doc> gives "order/id" = "7".
		if (!hasElements && !prefix.isEmpty()) {
			// Whitespace-only text gives no tag; sibling elements with the same name give separate
			// tags with the same name.
			String text = element.getTextContent() == null ? "" : element.getTextContent().trim(); //$NON-NLS-1$
			if (!text.isEmpty()) {
				tags.add(new Tag(prefix, text));
			}
		}
	}
}
