/*
 * Checks every page of a PDF, and the normal appearance forms of each page's annotations, for
 * content that the parsers flag as unknown, and returns the findings as statements in a warnings
 * aspect. Each content stream gets six separate interpreter passes: one with a subclass-supplied
 * image parser and five with fixed parsers for PostScript, colour spaces, ExtGState, shadings and
 * TR. Images produce one statement per affected page, while the other five checks only raise
 * document-wide flags. After the page loop, one statement is added for each raised flag, and a
 * deep walk from the trailer adds one more if any external reference is found.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;

import de.obvara.document.model.IDocument;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectWalkerDeep;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class CollectUnknown extends CollectDocumentAspects {
	private static final ILogger Log = PACKAGE.Log;
	protected final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Runs the content through an interpreter that feeds the subclass's parser. A CSException
	 * stops interpretation, but whatever the parser built up to that point is still returned
	 * through its container.
	 */
	private ILayoutContainer doImageLayout(CSContent aContent,
			PDResources aResources) {
		CSUnknownImageParser parser = createImageParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(aContent, aResources);
		} catch (CSException e) {
			// intentionally left blank
		}
		return parser.getContainer();
	}

	/**
	 * Called anew for each page and each annotation appearance stream; the children of the
	 * parser's container are what count as unknown images.
	 */
	protected abstract CSUnknownImageParser createImageParser();

	@Override
	@SuppressWarnings("unchecked")
	public Aspect assess(IDocument document) {
		// Assumes the document's implementation is a PDDocument; the cast fails otherwise.
		PDDocument pdDocument = (PDDocument) document.getImpl();

		// Incremented at the top of each pass, so it is the 1-based page number used in messages:
		// the first page reports 1, even when its content stream cannot be read.
		int pageCount = 0;
		List list = new ArrayList();
		// These flags span the whole document: once any page or form sets one it stays set, so
		// each yields at most one statement however many pages triggered it.
		boolean unknownColorSpace = false;
		boolean unknownPS = false;
		boolean unknownGS = false;
		boolean unknownShading = false;
		boolean unknownTR = false;

		PDPage curPage = pdDocument.getPageTree().getFirstPage();
		while (curPage != null) {
			pageCount++;
			// Reset for each page, and it gathers images from both the page content and its
			// annotation forms, so a page gets a single image statement even when both contain
			// images.
			List layoutImages = new ArrayList();

			CSContent content;
			try {
				content = curPage.getContentStream();
			} catch (RuntimeException e) {
				String label = Msg.getString("TrustedPDF.PageErrorContentStream",
						new Object[] {new Integer(pageCount)});
				SimpleStatement aStatement = generateStatement(pdDocument,
						StatementSeverity.OK, label, null);
				aStatement.setDetail(Msg.getString(
						"TrustedPDF.PageErrorContentStreamDetail",
						new Object[] { new Integer(pageCount) }));
				list.add(aStatement);
				// Needed because continue skips the advance at the end of the loop; without it the
				// same unreadable page would be retried forever.
				curPage = curPage.getNextPage();
				continue;
			}
			// The page resources are passed with the content so that named resources referenced by
			// the stream can be resolved during each pass.
			ILayoutContainer layoutContainer = doImageLayout(content, curPage
					.getResources());
			layoutImages.addAll(Arrays.asList(layoutContainer.children()));
			if (hasPostScript(content, curPage.getResources())) {
				unknownPS = true;
			}
			if (hasUnknownGS(content, curPage.getResources())) {
				unknownGS = true;
			}
			if (hasUnknownShading(content, curPage.getResources())) {
				unknownShading = true;
			}
			if (hasUnknownTR(content, curPage.getResources())) {
				unknownTR = true;
			}
			if (hasUnknownColorSpace(content, curPage.getResources())) {
				unknownColorSpace = true;
			}

			// look  to annotation appearance content
			List annotations = curPage.getAnnotations();
			// A null list is treated as a page without annotations.
			if (annotations != null) {
				for (Iterator it = annotations.iterator(); it.hasNext();) {
					PDAnnotation annotation = (PDAnnotation) it.next();
					if (annotation.getAppearance() == null) {
						continue;
					}

					// Only the normal appearance is examined; annotations with no appearance at
					// all were skipped above.
					PDForm form = annotation.getAppearance()
							.getNormalAppearance(null);
					if (form != null) {
						try {
							// Reuses the page's content variable, which is no longer needed once
							// the page's own checks are done.
							content = form.getContentStream();
						} catch (RuntimeException e) {
							String label = Msg.getString("TrustedPDF.FormErrorContentStream",
									new Object[] {new Integer(pageCount)});
							SimpleStatement aStatement = generateStatement(pdDocument,
									StatementSeverity.OK, label, null);
							aStatement.setDetail(Msg.getString(
									"TrustedPDF.FormErrorContentStreamDetail",
									new Object[] { new Integer(pageCount) }));
							list.add(aStatement);
							// Moves on to the next annotation only; the rest of this page is still
							// processed.
							continue;
						}
						layoutContainer = doImageLayout(content, form
								.getResources());
						layoutImages
								.addAll(Arrays.asList(layoutContainer.children()));
						if (hasPostScript(content, form.getResources())) {
							unknownPS = true;
						}
						if (hasUnknownGS(content, form.getResources())) {
							unknownGS = true;
						}
						if (hasUnknownTR(content, form.getResources())) {
							unknownTR = true;
						}
						if (hasUnknownShading(content, form.getResources())) {
							unknownShading = true;
						}
						if (hasUnknownColorSpace(content, form.getResources())) {
							unknownColorSpace = true;
						}
					}
				}
			}
			// For example, if page 3 has unknown images only inside an annotation form, one
			// statement labelled with page 3 is added here.
			if (!layoutImages.isEmpty()) {
				String label = Msg.getString("TrustedPDF.UnknownImgPage",
						new Object[] {new Integer(pageCount)});
				SimpleStatement aStatement = generateStatement(pdDocument,
						StatementSeverity.OK, label, null);
				aStatement.setDetail(Msg.getString(
						"TrustedPDF.UnknownImgPageDetail", new Object[] { new Integer(
								pageCount) }));
				list.add(aStatement);
			}
			curPage = curPage.getNextPage();
		}
		// Document-wide statements follow all per-page ones, always in this order: colour space,
		// ExtGState, shading, TR, PostScript, then external references.
		if (unknownColorSpace) {
			String label = Msg.getString("TrustedPDF.UnknownCS");
			SimpleStatement aStatement = generateStatement(pdDocument,
					StatementSeverity.OK, label, null);
			aStatement.setDetail(Msg.getString("TrustedPDF.UnknownCSDetail"));
			list.add(aStatement);
		}
		if (unknownGS) {
			String label = Msg.getString("TrustedPDF.UnknownExtGState");
			SimpleStatement aStatement = generateStatement(pdDocument,
					StatementSeverity.OK, label, null);
			aStatement.setDetail(Msg.getString(
					"TrustedPDF.UnknownExtGStateDetail"));
			list.add(aStatement);
		}
		if (unknownShading) {
			String label = Msg.getString("TrustedPDF.UnknownShading");
			SimpleStatement aStatement = generateStatement(pdDocument,
					StatementSeverity.OK, label, null);
			aStatement.setDetail(Msg.getString(
					"TrustedPDF.UnknownShadingDetail"));
			list.add(aStatement);
		}
		if (unknownTR) {
			String label = Msg.getString("TrustedPDF.UnknownTR");
			SimpleStatement aStatement = generateStatement(pdDocument,
					StatementSeverity.OK, label, null);
			aStatement.setDetail(Msg.getString("TrustedPDF.UnknownTRDetail"));
			list.add(aStatement);
		}
		if (unknownPS) {
			String label = Msg.getString("TrustedPDF.UnknownPostscript");
			SimpleStatement aStatement = generateStatement(pdDocument,
					StatementSeverity.OK, label, null);
			aStatement.setDetail(Msg.getString(
					"TrustedPDF.UnknownPostscriptDetail"));
			list.add(aStatement);
		}
		// Scanned once for the whole document rather than per page; only emptiness matters here,
		// not the number or kind of entries.
		List externalReferences = collectExternalReferences(pdDocument);
		if (!externalReferences.isEmpty()) {
			String label = Msg.getString("TrustedPDF.UnknownExternal");
			SimpleStatement aStatement = generateStatement(pdDocument,
					StatementSeverity.OK, label, null);
			aStatement.setDetail(Msg.getString(
					"TrustedPDF.UnknownExternalDetail"));
			list.add(aStatement);
		}
		// The statement list becomes the aspect's implementation; it is empty when nothing was
		// found.
		Aspect warningsAspect = new Aspect(pdDocument);
		warningsAspect.setLabel(Msg.getString("CollectWarnings.id"));
		warningsAspect.setIconName("icons/warning");
		warningsAspect.setImpl(list);
		return warningsAspect;
	}

	/**
	 * Walks deeply from aObject and adds two kinds of entries to collection: streams whose
	 * dictionary has a file-specification key, and the dictionaries of form XObjects that carry a
	 * Ref entry.
	 */
	protected void collectExternalReferences(COSObject aObject,
			final List collection) throws COSVisitorException {
		aObject.accept(new COSObjectWalkerDeep() {
			// Left empty, so runtime exceptions that the walker reports during the traversal are
			// dropped instead of rethrown.
			protected void handleException(RuntimeException e)
					throws COSVisitorException {
				// ignore exceptions
			}

			@Override
			public Object visitFromStream(COSStream stream)
					throws COSVisitorException {
				COSDictionary dict = stream.getDict();
				//filespec in stream
				if (dict.basicGet(COSStream.DK_F) != null
						|| dict.basicGet(COSStream.DK_FDecodeParms) != null
						|| dict.basicGet(COSStream.DK_FFilter) != null) {
					// The stream itself is recorded and null is returned without calling super, so
					// unlike other streams it is not passed on to the deep walker.
					collection.add(stream);
					return null;
				}
				//reference in form xobject
				if (dict.get(PDObject.DK_Subtype).equals(PDForm.CN_Subtype_Form)
						&& dict.containsKey(COSName.constant("Ref"))) {
					// Here the dictionary is added rather than the stream, so the collection can
					// hold both types.
					collection.add(dict);
					return null;
				}
				// Streams with neither kind of reference are handed to the normal deep walk.
				return super.visitFromStream(stream);
			}

		});
	}

	/**
	 * Starts from the trailer, so everything reachable from it is visited. A COSVisitorException
	 * is logged at WARN level, and whatever was collected up to that point is still returned.
	 */
	protected List collectExternalReferences(PDDocument pdDocument) {
		List collection = new ArrayList();
		COSDocument doc = pdDocument.cosGetDoc();
		try {
			collectExternalReferences(doc.stGetDoc().cosGetTrailer(),
					collection);
		} catch (COSVisitorException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
		return collection;
	}

	/**
	 * Each of the five checks uses a fresh parser and its own pass over the content. A CSException
	 * only ends that pass early; anything found before it still counts, and the result is true
	 * when the parser reports at least one result.
	 */
	private boolean hasPostScript(CSContent content, PDResources aResources) {
		CSUnknownPSParser parser = new CSUnknownPSParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(content, aResources);
		} catch (CSException e) {
			// intentionally left blank
		}
		return !parser.getResults().isEmpty();
	}

	/**
	 * Same pattern as the PostScript check, using the colour-space parser.
	 */
	private boolean hasUnknownColorSpace(CSContent content,
			PDResources aResources) {
		CSUnknownCSParser parser = new CSUnknownCSParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(content, aResources);
		} catch (CSException e) {
			// intentionally left blank
		}
		return !parser.getResults().isEmpty();
	}

	/**
	 * Same pattern, using the ExtGState parser.
	 */
	private boolean hasUnknownGS(CSContent content, PDResources aResources) {
		CSUnknownGSParser parser = new CSUnknownGSParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(content, aResources);
		} catch (CSException e) {
			// intentionally left blank
		}
		return !parser.getResults().isEmpty();
	}

	/**
	 * Same pattern, using the shading parser.
	 */
	private boolean hasUnknownShading(CSContent content, PDResources aResources) {
		CSUnknownShadingParser parser = new CSUnknownShadingParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(content, aResources);
		} catch (CSException e) {
			// intentionally left blank
		}
		return !parser.getResults().isEmpty();
	}

	/**
	 * Same pattern, using the TR parser.
	 */
	private boolean hasUnknownTR(CSContent content, PDResources aResources) {
		CSUnknownTRParser parser = new CSUnknownTRParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(content, aResources);
		} catch (CSException e) {
			// intentionally left blank
		}
		return !parser.getResults().isEmpty();
	}

}
