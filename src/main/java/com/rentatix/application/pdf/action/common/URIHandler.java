/*
 * Parses the action's URI and resolves it against the Base entry of the document's URI dictionary
 * when that entry exists and parses. The result is opened with SWT's Program.launch. A malformed
 * base only shows a message, and the action URI is then used unresolved. A malformed action URI,
 * or a result that is not absolute, shows a message and stops.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDActionURI;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.program.Program;

/**
 * Resolves a URI action against the document's base URI and opens it with
 * the system's default program.
 */
public class URIHandler extends CommonActionHandler {

	/**
	 * Key of the URI dictionary entry holding the base that relative action URIs are resolved
	 * against.
	 */
	public static final COSName DK_Base = COSName.constant("Base");

	public static final COSName TYPE = PDActionURI.CN_ActionType_URI;

	private static IMessageBundle Msg = PACKAGE.Messages;

	public COSName getActionType() {
		return TYPE;
	}

	public void process(TriggerEvent event, COSObject support) {
		PDActionURI action = (PDActionURI) PDActionURI.META.createFromCos(support);
		PDDocument document = getPDDocument(event);
		if (document == null) {
			return;
		}
		COSDictionary uriDict = document.cosGetURI();
		URI baseURI = null;
		if (uriDict != null) {
			COSString base = uriDict.get(DK_Base).asString();
			if (base != null) {
				try {
					// On a parse failure baseURI stays null, so the action goes on without
					// resolution.
					baseURI = new URI(base.stringValue());
				} catch (URISyntaxException e) {
					Reporter.get().reportMessage(Msg.getString("URIHandler.Error"),
							Msg.getString("URIHandler.ErrorMalformedURL", base.stringValue()), 0);
				}
			}
		}
		String uriString = action.getURI();
		URI uri = null;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			Reporter.get().reportMessage(Msg.getString("URIHandler.Error"),
					Msg.getString("URIHandler.ErrorMalformedURL", uriString), 0);
			return;
		}
		if (baseURI != null) {
			// Example: base "file:/docs/" and action URI "page.html" resolve to
			// "file:/docs/page.html"; an already absolute action URI comes back unchanged.
			uri = baseURI.resolve(uri);
		}
		// Without a usable base, a relative URI such as "page.html" stays relative and is refused
		// here rather than launched.
		if (!uri.isAbsolute()) {
			Reporter.get().reportMessage(Msg.getString("URIHandler.Error"),
					Msg.getString("URIHandler.ErrorURINotAbsolute", uriString), 0);
			return;
		}
		Program.launch(uri.toString());
	}
}
