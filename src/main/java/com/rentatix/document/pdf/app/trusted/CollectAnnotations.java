/*
 * Builds an assessment aspect that lists every annotation in a PDF, grouped by page, and reports
 * side problems as warnings. assess wraps myCreateImpl in an Aspect. myCreateImpl walks the page
 * tree through the recursive collectAnnotations and turns each annotation into a labelled
 * statement with its kind, text and visibility flags. Problems such as attachments, missing
 * appearances and hidden annotations go into the warnings aspect stored on the PDDocument, which
 * other checks share through the base class. The invisibleFlag field carries state from the page
 * walk back to myCreateImpl, so it must be reset before each walk.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectAnnotations extends CollectDocumentAspects {

	protected static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * Set during the page walk when any annotation has flag text, and read afterwards to add one
	 * summary warning; myCreateImpl clears it before each run.
	 */
	private boolean invisibleFlag = false;

	public Aspect assess(final IDocument document) {
		// The statement tree is not built here; the anonymous Aspect calls myCreateImpl with the
		// same document when its content is created.
		Aspect aspect = new Aspect(document) {
			@Override
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(document);
			}
		};
		aspect.setLabel(Msg.getString("CollectAnnotations.id"));
		aspect.setIconName("icons/annos");
		return aspect;
	}

	/**
	 * Returns at most one annotation set per page. Page-tree nodes recurse into their kids in
	 * order, and other node types give an empty list. A page whose annotation list is null
	 * contributes nothing, while a page with an empty list still contributes an empty set.
	 */
	private List collectAnnotations(IDocument iDocument, PDDocument pdDocument,
			PDPageNode node, Aspect warningContainer) {
		List result = new ArrayList();
		if (node instanceof PDPageTree) {
			List kids = ((PDPageTree) node).getKids();
			for (Iterator iter = kids.iterator(); iter.hasNext();) {
				PDPageNode child = (PDPageNode) iter.next();
				List l;
				if (!(l = collectAnnotations(iDocument, pdDocument, child, warningContainer))
						.isEmpty())
					result.addAll(l);
			}
		} else if (node instanceof PDPage) {
			PDPage page = (PDPage) node;
			List annotations = page.getAnnotations();
			if (annotations != null) {
				CompositeStatement annotationSet = new CompositeStatement(
						pdDocument);
				// Node indexes count from zero, so the first page is labelled "1".
				annotationSet.setLabel(Msg.getString("TrustedPDF.AnnoPage",
						new Object[] { (new Integer(page.getNodeIndex() + 1))
								.toString() }));
				// Holds the annotations already listed on this page. It is used to skip duplicate
				// entries, and popups owned by a markup annotation that come later in the list.
				List handledAnnotations = new ArrayList();
				for (Iterator iter = annotations.iterator(); iter.hasNext();) {
					PDAnnotation annotation = (PDAnnotation) iter.next();
					if (!handledAnnotations.contains(annotation)) {
						String flagsResult = getFlags(annotation);
						String infoText = annotation.getContents() == null ? "" : annotation.getContents();
						CompositeStatement singleAnnotation = new CompositeStatement(
								pdDocument);
						String annotationSubtype = "";
						// Widget annotations are labelled with their form field's qualified name.
						// A non-empty alternate field name replaces the annotation's contents as
						// the info text.
						if (annotation instanceof PDWidgetAnnotation) {
							annotationSubtype = Msg
									.getString("TrustedPDF.AnnoTypeWidget")
									+ " "
									+ ((PDWidgetAnnotation) annotation)
											.getAcroFormField().getQualifiedName();
							String quickInfo = ((PDWidgetAnnotation) annotation)
									.getAcroFormField().getAlternateFieldName();
							if (quickInfo != null && quickInfo.length() > 0)
								infoText = Msg
										.getString("CollectAnnotations.TrustedPDF.QuickInfo")
										+ ((PDWidgetAnnotation) annotation)
												.getAcroFormField().getAlternateFieldName();
						} else if (annotation instanceof PDFileAttachmentAnnotation) {
							annotationSubtype = Msg
									.getString("TrustedPDF.AnnoTypeAttachment");
							// Each file attachment adds its own warning to the shared container.
							SimpleStatement attachmentWarningStatement = super
									.generateStatement(
											pdDocument,
											StatementSeverity.WARNING,
											Msg
													.getString("TrustedPDF.WarnFileAttachment"),
											null);
							attachmentWarningStatement
									.setDetail(Msg
											.getString("TrustedPDF.WarnFileAttachmentDetail"));
							addToWarnings(warningContainer,
									attachmentWarningStatement);
						} else if (annotation instanceof PDPopupAnnotation) {
							annotationSubtype = Msg
									.getString("TrustedPDF.AnnoTypePopup");
						} else if (annotation instanceof PDLinkAnnotation) {
							annotationSubtype = Msg
									.getString("TrustedPDF.AnnoTypeLink");
						} else if (annotation instanceof PDMarkupAnnotation) {
							annotationSubtype = Msg
									.getString("TrustedPDF.AnnoTypeMarkup");
							// The popup prefix is added only when there is text, so markup without
							// contents still gets no info statement.
							if (infoText.length() > 0)
								infoText = Msg
										.getString("CollectAnnotations.TrustedPDF.Popup")
										+ infoText;
							if (!StringTools
									.isEmpty(((PDMarkupAnnotation) annotation)
											.getSubject()))
								annotationSubtype = annotationSubtype
										+ " "
										+ ((PDMarkupAnnotation) annotation)
												.getSubject();
						}
						handledAnnotations.add(annotation); 
						singleAnnotation.setLabel(Msg.getString(
								"TrustedPDF.Annotations",
								new Object[] { annotationSubtype }));
						// Annotations with no text get no OK statement, only their label and any
						// flag warning.
						if (infoText.length() != 0)
							singleAnnotation.addStatement(super
									.generateStatement(pdDocument,
											StatementSeverity.OK, infoText,
											null));
						attachActions(singleAnnotation, annotation);
						// Marking the popup as handled keeps it from being listed a second time as
						// its own entry. A popup that came earlier in the list has already been
						// listed.
						if (annotation instanceof PDMarkupAnnotation)
							if (((PDMarkupAnnotation) annotation).getPopup() != null)
								handledAnnotations.add(((PDMarkupAnnotation) annotation).getPopup());
						PDAppearance pda = annotation.getAppearance();
						// One warning is added for each annotation without a defined appearance,
						// so a page can add several identical warnings.
						if (pda == null || !pda.isDefined()) {
							SimpleStatement appearanceWarning = super
									.generateStatement(
											pdDocument,
											StatementSeverity.WARNING,
											Msg
													.getString("TrustedPDF.WarnNoAppearance"),
											null);
							appearanceWarning
									.setDetail(Msg
											.getString("TrustedPDF.WarnNoAppearanceDetail"));
							addToWarnings(warningContainer, appearanceWarning);
						}
						if (flagsResult.length() != 0) {
							invisibleFlag = true;
							singleAnnotation.addStatement(super
									.generateStatement(pdDocument,
											StatementSeverity.WARNING,
											flagsResult, null));
						}
						annotationSet.addStatement(singleAnnotation);
					}
				}
				// The page set is added even if every annotation on it was skipped.
				result.add(annotationSet);
			}
		}
		return result;
	}
	
	protected void attachActions(CompositeStatement singleAnnotation,
			PDAnnotation annotation) {
		// TODO Aktionen anhängen
	}

	/**
	 * Maps the visibility flags to a message key, or returns an empty string for a visible,
	 * printed annotation. Hidden or Invisible always wins. NoView with Print gives "invisible,
	 * printed". NoView without Print reaches the else branch and gives "invisible, not printed".
	 * Print alone clear gives "visible, not printed". For example, NoView=false and Print=false
	 * gives AnnoVisibleNoPrint.
	 */
	private String getFlags(PDAnnotation annotation) {
		String result = "";
		if (annotation.isHidden() || annotation.isInvisible())
			result = Msg.getString("TrustedPDF.AnnoInvisibleNoPrint");
		else if (annotation.isNoView() && annotation.isPrint() == true) {
			result = Msg.getString("TrustedPDF.AnnoInvisiblePrint");
		} else {
			boolean nv = annotation.isNoView();
			boolean p = !(annotation.isPrint());
			if (nv == true)
				result = Msg.getString("TrustedPDF.AnnoInvisibleNoPrint");
			else if (p == true)
				result = Msg.getString("TrustedPDF.AnnoVisibleNoPrint");
		}
		return result;
	}

	protected Object myCreateImpl(IDocument document) {
		PDDocument pdDoc = (PDDocument) document.getImpl();
		// Fetches, or creates on first use, the warnings aspect shared by all checks on this
		// document.
		Aspect warningContainer = super.getWarnings(pdDoc);
		invisibleFlag = false;
		CompositeStatement result = new CompositeStatement(pdDoc);
		result.addStatements(collectAnnotations(document, pdDoc, pdDoc
				.getPageTree(), warningContainer));
		// A form-level NeedAppearances flag adds the same appearance warning once more, apart from
		// the per-annotation ones.
		if (pdDoc.getAcroForm() != null
				&& pdDoc.getAcroForm().getNeedAppearances()) {
			SimpleStatement appearanceWarning = super.generateStatement(pdDoc,
					StatementSeverity.WARNING, Msg
							.getString("TrustedPDF.WarnNoAppearance"), null);
			appearanceWarning.setDetail(Msg
					.getString("TrustedPDF.WarnNoAppearanceDetail"));
			addToWarnings(warningContainer, appearanceWarning);
		}
		// Only one summary warning is added, however many annotations had flag text.
		if (invisibleFlag) {
			SimpleStatement invisibleWarning = super.generateStatement(pdDoc,
					StatementSeverity.WARNING, Msg
							.getString("TrustedPDF.WarnInvisibles"), null);
			invisibleWarning.setDetail(Msg
					.getString("TrustedPDF.WarnInvisiblesDetail"));
			addToWarnings(warningContainer, invisibleWarning);
		}
		return result;
	}
}
