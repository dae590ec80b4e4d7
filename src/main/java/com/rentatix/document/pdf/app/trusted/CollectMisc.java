/*
 * Gathers general facts about a PDF document into one ordered map and returns it as the detail of
 * a single OK statement inside a list. assess defers this work to myCreateImpl through the
 * Aspect's createImpl. The map holds the name, size, page count, signature count and encryption
 * flag, and also the info fields and dates when an info dictionary exists.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.verification.PDFSignatureContainer;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collect general information about a PDF document
 *
 */
public class CollectMisc extends CollectDocumentAspects {
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Replaces a null info value with the localized placeholder, so the map shows text rather than
	 * null.
	 */
	private static String nullMe(String s) {
		String result = s;
		if (result == null) {
			result = Msg.getString("TrustedPDF.NotNull"); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public Aspect assess(final IDocument idoc) {
		Aspect result = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(idoc);
			}
		};
		result.setLabel(Msg.getString("TrustedPDF.MiscInfo")); //$NON-NLS-1$
		result.setIconName("icons/misc"); //$NON-NLS-1$
		return result;
	}

	/**
	 * Create Aspect implementation data
	 * 
	 * @param idoc
	 * @return Aspect implementation data
	 */
	protected Object myCreateImpl(final IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		/** Assessor map */
		Map m = new LinkedHashMap();
		// LinkedHashMap keeps entries in the order they are put. Because the keys are localized
		// strings, two keys resolving to the same text would merge, and the later value would
		// replace the earlier one.
		m.put(Msg.getString("TrustedPDF.DetName"), doc.getLocator().getLocalName()); //$NON-NLS-1$
		// If the length cannot be read, the size entry is left out.
		try {
			long size = doc.getLocator().getLength();
			m.put(Msg.getString("TrustedPDF.DetSize"), String.valueOf(size)); //$NON-NLS-1$
		} catch (IOException e) {
		}
		m.put(Msg.getString("TrustedPDF.DetPages"), new Integer(doc.getPageTree().getCount()).toString()); //$NON-NLS-1$
		PDFSignatureContainer container = PDFSignatureContainer.createSignatureContainer(doc);
		// With no signatures, the localized none text is shown instead of 0.
		if (container.getSize() > 0) {
			m.put(Msg.getString("TrustedPDF.DetSigned"), new Integer(container.getSize()).toString()); //$NON-NLS-1$
		} else {
			m.put(Msg.getString("TrustedPDF.DetSigned"), Msg.getString("TrustedPDF.None")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		COSTrailer trailer = doc.cosGetDoc().stGetDoc().getTrailer();
		// True exactly when the trailer returns an encryption object.
		m.put(Msg.getString("TrustedPDF.DetEncrypted"), new Boolean(trailer.cosGetEncryption() != null)); //$NON-NLS-1$
		// document info
		if (doc.cosGetDoc().getInfoDict() != null) {
			// The entry with an empty value acts as a heading for the info fields that follow.
			m.put(Msg.getString("TrustedPDF.MiscDocInfo"), ""); //$NON-NLS-1$ //$NON-NLS-2$
			m.put(Msg.getString("TrustedPDF.DocinfoTitle"), doc.getTitle()); //$NON-NLS-1$
			m.put(Msg.getString("TrustedPDF.DocinfoAuthor"), nullMe(doc.getAuthor())); //$NON-NLS-1$
			m.put(Msg.getString("TrustedPDF.DocinfoSubject"), nullMe(doc.getSubject())); //$NON-NLS-1$
			m.put(Msg.getString("TrustedPDF.DocinfoKeywords"), nullMe(doc.getKeywords())); //$NON-NLS-1$
			m.put(Msg.getString("TrustedPDF.DocinfoProducer"), nullMe(doc.getProducer())); //$NON-NLS-1$
			m.put(Msg.getString("TrustedPDF.DocinfoCreator"), nullMe(doc.getCreator())); //$NON-NLS-1$
			// Missing dates become empty strings rather than the null placeholder.
			CDSDate dt = doc.getCreationDate();
			m.put(Msg.getString("TrustedPDF.DocinfoCreated"), //$NON-NLS-1$
					dt == null ? "" : CDSDate.format(dt)); //$NON-NLS-1$
			dt = doc.getModDate();
			m.put(Msg.getString("TrustedPDF.DocinfoModified"), //$NON-NLS-1$
					dt == null ? "" : CDSDate.format(dt)); //$NON-NLS-1$
		}
		String text = Msg.getString("TrustedPDF.MiscInfo"); //$NON-NLS-1$
		SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
		ss.setDetail(m);
		List result = new ArrayList();
		result.add(ss);
		return result;
	}
}
