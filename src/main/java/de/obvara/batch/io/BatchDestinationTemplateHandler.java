/*
 * Reads one destination element's attributes into a new destination template for the batch given
 * at construction, then adds the template to that batch. All the work happens in
 * processAttributes, and character content is ignored. The attribute names match those
 * BatchSerializer writes for destinations, so a written destination reads back with the same
 * values.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for destination templates.
 */
public class BatchDestinationTemplateHandler extends SAXAbstractElementHandler {

	public static final String ATTR_ICON = "icon";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ATTR_DELETESOURCE = "deletesource";

	public static final String ATTR_COPYSOURCE = "copysource";

	public static final String ATTR_LABEL = "label";

	public static final String ATTR_PATH = "path";

	public static final String ATTR_NAME = "name";

	private Batch batch;

	/**
	 * 
	 * @param pBatch
	 */
	public BatchDestinationTemplateHandler(Batch pBatch) {
		this.batch = pBatch;
	}

	@Override
	public void characters(char[] pCh, int pStart, int pLength) throws SAXException {

	}

	/**
	 * 
	 * @return the batch
	 */
	public Batch getBatch() {
		return batch;
	}

	@Override
	public void processAttributes(Attributes pAtts) throws SAXException {
		BatchDestinationTemplate _template = new BatchDestinationTemplate(batch);
		String _name = pAtts.getValue(ATTR_NAME);
		_template.setName(_name);
		_template.setPathTemplate(pAtts.getValue(ATTR_PATH));
		_template.setLabel(pAtts.getValue(ATTR_LABEL));
		// Boolean.parseBoolean yields false for a missing attribute or for any text other than
		// "true" in any case, so both source flags default to false.
		boolean _deleteSource = Boolean.parseBoolean(pAtts.getValue(ATTR_DELETESOURCE));
		_template.setDeleteSource(_deleteSource);
		boolean _copySource = Boolean.parseBoolean(pAtts.getValue(ATTR_COPYSOURCE));
		_template.setCopySource(_copySource);
		String _iconAttribute = pAtts.getValue(ATTR_ICON);
		_template.setIconName(_iconAttribute);
		// A missing icon falls back to a path built from the name, e.g. name "archive" gives
		// "icons/destination_archive"; if the name is missing too, string concatenation gives
		// "icons/destination_null".
		if (_iconAttribute == null) {
			_iconAttribute = "icons/destination_" + _name;
			_template.setIconName(_iconAttribute);
		}
		getBatch().addDestinationTemplate(_template);
	}

}
