package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * Tags a document with its properties: the entries of a PDF's document information
 * (title, author, keywords ...), for other documents the entries of the document read as a Java
 * properties file. The tags are added to the document and are the result.
 */
public class PropertiesTagDetector extends CommonDocumentProcessor {

	public PropertiesTagDetector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		List<Tag> tags = new ArrayList<Tag>();
		Object impl = getDocument().getImpl();
		if (impl instanceof PDDocument) {
			// The PDFBox document information of the underlying COS document.
			PDDocumentInformation info = ((PDDocument) impl).cosGetDoc().cosGetPDFBox().getDocumentInformation();
			for (String key : info.getMetadataKeys()) {
				String value = info.getCustomMetadataValue(key);
				// Missing and empty values give no tag.
				if (value != null && !value.isEmpty()) {
					tags.add(new Tag(key, value));
				}
			}
		} else if (getDocument().getLocator() != null) {
			Properties properties = new Properties();
			try (InputStream in = getDocument().getLocator().getInputStream()) {
				// Properties.load on a stream reads ISO 8859-1, so other characters arrive only
				// through Unicode escapes.
				properties.load(in);
			}
			// stringPropertyNames has no defined order, so the tag order may vary.
			for (String key : properties.stringPropertyNames()) {
				tags.add(new Tag(key, properties.getProperty(key)));
			}
		}
		TagTools.addTags(getDocument(), tags);
		setResult(tags);
		ok();
	}
}
