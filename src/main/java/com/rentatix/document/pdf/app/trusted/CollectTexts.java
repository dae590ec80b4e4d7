/*
 * Offers each PDF page's text as its own statement and extracts the text only when the detail is
 * requested. myCreateImpl walks the page chain and asks the private overload for one OK statement
 * per page, numbered from 1, so every page appears even when it has no text. The detail rebuilds
 * the page from its indirect object and runs extractText with a new CSTextExtractor on each
 * request. attachActions lets subclasses add actions.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextExtractor;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class CollectTexts extends CollectDocumentAspects {
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public Aspect assess(final IDocument idoc) {
		Aspect result = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(idoc);
			}
		};
		result.setLabel(Msg.getString("CollectTexts.id")); //$NON-NLS-1$
		result.setIconName("icons/texts"); //$NON-NLS-1$
		return result;
	}

	/**
	 * The device transform is adjusted for the page and set before the interpreter runs. A
	 * CSException stops interpretation quietly, and the extractor keeps what it already holds.
	 */
	protected void extractText(CSTextExtractor textExtractor, PDPage page) {
		try {
			AffineTransform transform = new AffineTransform();
			PDFGeometryTools.adjustTransform(transform, page);
			textExtractor.setDeviceTransform(transform);
			new CSDeviceBasedInterpreter(null, textExtractor).process(page
					.getContentStream(), page.getResources());
		} catch (CSException e) {
		}
	}

	/**
	 * Create Aspect implementation data
	 * 
	 * @param idoc
	 * @return Aspect implementation data
	 */
	protected Object myCreateImpl(final IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		int pnum = 0;
		List result = new ArrayList();
		PDPage page = doc.getPageTree().getFirstPage();
		while (page != null) {
			pnum++;
			SimpleStatement ss = myCreateImpl(doc, page, pnum);
			result.add(ss);
			page = page.getNextPage();
		}
		return result;
	}

	private SimpleStatement myCreateImpl(final PDDocument doc,
			final PDPage page, final int pnum) {
		// Only the page's indirect object is captured. Each getAspect call rebuilds the page and
		// uses a new extractor, so no text is kept between requests.
		LazyAspect ass = new LazyAspect() {
			private COSIndirectObject io = page.cosGetObject().getIndirectObject();

			@Override
			public Object getAspect() {
				CSTextExtractor extractor = new CSTextExtractor();
				extractText(extractor, getPage());
				return extractor.getContent();
			}

			protected PDPage getPage() {
				COSObject cosobj = io.dereference();
				return (PDPage) PDPage.META.createFromCos(cosobj);
			}

		};
		String text = Msg.getString("TrustedPDF.PageTexts", new Object[] { //$NON-NLS-1$
						new Integer(pnum).toString() 
					});
		SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
		ss.setDetail(ass);
		// Hook called once the lazy detail is attached, before the statement goes back to the page
		// loop.
		attachActions(ss, ass);
		return ss;
	}

	/**
	 * This method is called right after the statement has been created with the
	 * text extractor lazy aspect. Add any actionsets to the statement you need
	 * by implementing this method. 
	 * 
	 * @param ss
	 * @param ass
	 */
	protected void attachActions(SimpleStatement ss, LazyAspect ass) {
	}
}
