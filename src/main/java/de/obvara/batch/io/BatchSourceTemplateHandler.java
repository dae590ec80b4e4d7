/*
 * Reads one source element into a BatchSourceTemplate for the given batch. The class attribute
 * picks the template type, which is instantiated by reflection with BatchFileSourceTemplate as the
 * default. Attachments are then copied, and for file sources also the path, regex filter and
 * recursive flag. Finally the template is added to the batch.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for TemplateSources.
 */
public class BatchSourceTemplateHandler extends SAXAbstractElementHandler {

	public static final String ATTR_REGEX_FILTER = "regexFilter";

	public static final String ATTR_ATTACHMENTS = "attachments";

	public static final String ATTR_RECURSIVE = "recursive";

	public static final String ATTR_PATH = "path";

	public static final String ATTR_CLASS = "class";

	private Batch batch;

	/**
	 * 
	 * @param pBatch
	 */
	public BatchSourceTemplateHandler(Batch pBatch) {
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
		String templateClass = pAtts.getValue(ATTR_CLASS);
		if (templateClass == null) {
			// default is BatchFileSourceTemplate
			templateClass = BatchFileSourceTemplate.class.getName();
		}
		BatchSourceTemplate template;
		try {
			// Needs a public no-argument constructor; a missing class, a failed construction or a
			// class that is not a BatchSourceTemplate all end in the SAXException below.
			template = (BatchSourceTemplate) Class.forName(templateClass).newInstance();
			template.setBatch(getBatch());
			if (template instanceof BatchSourceTemplate) {
				BatchSourceTemplate sourceTemplate = template;
				sourceTemplate.setAttachmentsTemplate(pAtts.getValue(ATTR_ATTACHMENTS));
			}
			if (template instanceof BatchFileSourceTemplate) {
				BatchFileSourceTemplate fileSourceTemplate = (BatchFileSourceTemplate) template;
				fileSourceTemplate.setPathTemplate(pAtts.getValue(ATTR_PATH));
				fileSourceTemplate.setRegexFilter(pAtts.getValue(ATTR_REGEX_FILTER));
				String recursiveString = pAtts.getValue(ATTR_RECURSIVE);
				// Unlike the destination flags, recursive defaults to true: a missing attribute
				// gives true, "TRUE" gives true, and "false" or any other text gives false.
				boolean recursive = recursiveString == null || Boolean.parseBoolean(recursiveString);
				fileSourceTemplate.setRecursive(recursive);
			}
			getBatch().addSourceTemplate(template);
		} catch (Exception ex) {
			// Wraps every failure in this block, including errors from the setters or from
			// addSourceTemplate, and names the class that was tried.
			throw new SAXException("can't create '" + templateClass + "'", ex);
		}
	}
}
