/*
 * Builds a Batch from a batch element. processAttributes creates the batch, of the class named by
 * the class attribute or plain Batch otherwise, and sets its path, log file and log prefix.
 * startElement then routes each child element to a handler that fills that same batch.
 * Declarations, destinations and sources are added by their own handlers. An action is collected
 * as a dom4j tree and, when it ends, turned into an IBatchAction by BatchActionOutlet using its
 * factory attribute. processAttributes must run before any child, because every child handler is
 * given the batch it creates.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchActionOutlet;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.dom4j.SimpleDom4JElementHandler;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.IgnoreElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.dom4j.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for a batch element.
 */
public class BatchElementHandler extends SAXAbstractElementHandler {

	public static final String ELEMENT_ACTION = "action";

	public static final String ELEMENT_SOURCE = "source";

	public static final String ELEMENT_DESTINATION = "destination";

	public static final String ELEMENT_DECLARATIONS = "declarations";

	public static final String ATTR_LOGPREFIX = "logprefix";

	public static final String ATTR_LOGFILE = "logfile";

	public static final String ATTR_PATH = "path";

	public static final String ATTR_CLASS = "class";

	public static final String ATTR_FACTORY = "factory";

	private Batch batch;

	private SimpleDom4JElementHandler actionHandler;

	/**
	 * Created once per batch in processAttributes and reused for every declarations child.
	 */
	private BatchDeclarationsHandler declarationsHandler;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endChildElement(ISAXElementHandler childHandler) throws SAXException {
		// Only an action child needs work when it ends; the other child handlers have already
		// written into the batch.
		if (actionHandler == childHandler) {
			Element element = actionHandler.getDocument().getRootElement();
			IElement elementIn = new ElementElementAdapter(element, null);
			// A missing factory attribute passes null as the factory id.
			String factoryId = elementIn.attributeValue(ATTR_FACTORY, null);
			try {
				IBatchAction action = BatchActionOutlet.get().createBatchAction(factoryId, elementIn);
				getBatch().addAction(action);
			} catch (Exception ex) {
				// Any failure to create or add the action stops parsing, naming the factory id
				// that was tried.
				throw new SAXException("can't create action using factory '" + factoryId + "'", ex);
			}
			// Cleared so that a later non-action child is not mistaken for this action; the next
			// action element creates a fresh handler.
			actionHandler = null;
		}
	}

	/**
	 * @return the batch
	 */
	public Batch getBatch() {
		return batch;
	}

	@Override
	public void processAttributes(Attributes atts) throws SAXException {
		String className = atts.getValue(ATTR_CLASS);
		if (className == null) {
			batch = new Batch();
		} else {
			try {
				// Needs a public no-argument constructor; a missing class, a failed construction
				// or a class that is not a Batch all become a SAXException.
				batch = (Batch) Class.forName(className).newInstance();
			} catch (Exception ex) {
				throw new SAXException(ex);
			}
		}

		batch.setPathTemplate(atts.getValue(ATTR_PATH));
		batch.setLogFileTemplate(atts.getValue(ATTR_LOGFILE));
		batch.setLogPrefix(atts.getValue(ATTR_LOGPREFIX));
		declarationsHandler = new BatchDeclarationsHandler(batch);
	}

	@Override
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		if (localName.equals(ELEMENT_DECLARATIONS)) {
			return declarationsHandler;
		}
		if (localName.equals(ELEMENT_DESTINATION)) {
			return new BatchDestinationTemplateHandler(batch);
		}
		if (localName.equals(ELEMENT_SOURCE)) {
			return new BatchSourceTemplateHandler(batch);
		}
		if (localName.equals(ELEMENT_ACTION)) {
			actionHandler = new SimpleDom4JElementHandler();
			return actionHandler;
		}
		// Unknown children and their content are skipped.
		return new IgnoreElementHandler();
	}

}
