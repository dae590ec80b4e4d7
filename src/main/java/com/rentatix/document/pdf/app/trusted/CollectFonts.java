/*
 * Lists every font that PDFontTools finds in the PDF as an OK statement. Each statement carries a
 * detail map with the font's name, subtype, encoding, embedding and standard-font status. If at
 * least one font is not embedded, a single warning is added to the shared per-document warnings
 * aspect from the base class. assess only wraps myCreateImpl in an Aspect.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectFonts extends CollectDocumentAspects {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public Aspect assess(final IDocument document) {
		Aspect aspect = new Aspect(document) {
			@Override
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(document);
			}
		};
		aspect.setLabel(Msg.getString("CollectFonts.id"));
		aspect.setIconName("icons/fonts");
		return aspect;
	}

	/**
	 * Returns a plain list of statements, one per font, in the order PDFontTools.getFonts gives
	 * them.
	 */
	protected Object myCreateImpl(IDocument document) {
		PDDocument pdDoc = (PDDocument) document.getImpl();
		List result = new ArrayList();
		boolean nonEmbedded = false;
		List fontList = PDFontTools.getFonts(pdDoc);
		for (Iterator iterator = fontList.iterator(); iterator.hasNext();) {
			PDFont font = (PDFont) iterator.next();
			COSName baseName = font.getBaseFont();
			String shownBaseFontName;
			// A font without a BaseFont entry is shown under the localized "name missing" text.
			if (baseName == null) {
				shownBaseFontName = Msg
						.getString("TrustedPDF.FontNameMissing");
			} else {
				shownBaseFontName = baseName.stringValue();
			}
			String fontSubtype = "";
			String eval = shownBaseFontName;
			// A subset prefix is cut off at the first "+". For example, "ABCDEF+MyFont" gives eval
			// "MyFont" and the suffix "(Subset)". A "+" at index 0 is not treated as a prefix,
			// because the test is > 0.
			if (shownBaseFontName.indexOf("+") > 0) {
				eval = shownBaseFontName.substring(shownBaseFontName
						.indexOf("+") + 1);
				fontSubtype = "(Subset)";
			}
			// Insertion order is kept, so the detail rows always appear in the order they are put
			// in.
			Map detail = new LinkedHashMap();
			detail.put(Msg.getString("TrustedPDF.FontName"), shownBaseFontName);
			detail.put(Msg.getString("TrustedPDF.FontType"), font
					.cosGetSubtype().stringValue());
			// An encoding without a name is shown as an empty string, not null.
			if (font.getEncoding().getName() == null) {
				detail.put(Msg.getString("TrustedPDF.FontEnc"), "");
			} else {
				detail.put(Msg.getString("TrustedPDF.FontEnc"), font
						.getEncoding().getName());
			}
			detail.put(Msg.getString("TrustedPDF.FontEmbedded"), new Boolean(
					font.isEmbedded()));
			if (font.isEmbedded() == false)
				nonEmbedded = true;
			detail.put(Msg.getString("TrustedPDF.StandardFont"), new Boolean(
					font.isStandardFont()));
			// TODO Weiterung um spezifische Informationen auch für die
			// speziellen Fonts
			String info = Msg.getString("TrustedPDF.Fonts", new Object[] {
					eval, fontSubtype });
			SimpleStatement fontStatement = super.generateStatement(pdDoc,
					StatementSeverity.OK, info, null);
			fontStatement.setDetail(detail);
			result.add(fontStatement);
		}
		// Only one warning is added, however many fonts are not embedded.
		if (nonEmbedded == true) {
			Aspect warnings = super.getWarnings(pdDoc);
			SimpleStatement fontWarning = super.generateStatement(pdDoc,
					StatementSeverity.WARNING, Msg
							.getString("TrustedPDF.WarnFontNotEmb"), null);
			fontWarning.setDetail(Msg
					.getString("TrustedPDF.WarnFontNotEmbDetail"));
			super.addToWarnings(warnings, fontWarning);
		}
		return result;
	}
}
