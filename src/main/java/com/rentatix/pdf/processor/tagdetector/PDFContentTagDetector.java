/*
 * Detects keyword tags in a PDF and attaches them to the document. basicRun first runs the
 * inherited processing. If the document's implementation is a PDDocument, a TagDetector is given
 * the syntax from the args (default "prefixed") and case-sensitive matching. The tags it finds are
 * added to the document and also set as the result. Other documents are only logged at INFO, and
 * ok() is called in both cases.
 */
package com.rentatix.pdf.processor.tagdetector;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.tags.TagDetector;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.List;

public class PDFContentTagDetector extends CommonDocumentProcessor {

	private static final ILogger Log = PACKAGE.Log;

	public PDFContentTagDetector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		super.basicRun();
		Object impl = getDocument().getImpl();
		if (impl instanceof PDDocument) {
			TagDetector detector = new TagDetector();
			detector.setDocument((PDDocument) impl);
			detector.setKeywordSyntax(ArgTools.getString(getArgs(), "syntax", "prefixed"));
			detector.setKeywordCaseSensitive(true);
			List tags = detector.perform();
			TagTools.addTags(getDocument(), tags);
			setResult(tags);
		} else {
			Log.log(Level.INFO, "can't detect keywords in " + getDocument().getLocator().getFullName());
		}
		ok();
	}
}
