/*
 * Finds JavaScript actions in a PDF document and reports each script as an OK statement whose
 * detail is the script text. collectDocument starts a deep COS walk at the trailer. collectObjects
 * collects each dictionary whose S entry equals the JavaScript action type. myCreateImpl decodes
 * each script and picks its label. If any script was found, it also adds one warning to the
 * document's warnings aspect.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectWalkerDeep;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectScripts extends CollectDocumentAspects {
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public Aspect assess(final IDocument idoc) {
		Aspect result = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(idoc);
			}
		};
		result.setLabel(Msg.getString("CollectScripts.label")); //$NON-NLS-1$
		result.setIconName("icons/scripts"); //$NON-NLS-1$
		return result;
	}

	/**
     * Collects all JavaScript action dictionaries in the passed document.
     *
     * @param document The document to scan for JavaScript actions.
     */
    private List collectDocument(PDDocument document) {
    	// A walk failure is logged at WARN, and the dictionaries collected before it are still
    	// returned.
    	ArrayList collection = new ArrayList();
        try {
            collectObjects(document.cosGetDoc().stGetDoc().cosGetTrailer(),collection);
        } catch (COSVisitorException e) {
        	Log.log(Level.WARN, e.getMessage(), e);
        }
        return collection;
    }

    /**
     * Collects all objects containing JavaScript starting at cosObject.
     *
     * @param cosObject The top level object to start scanning at.
     * @throws COSVisitorException
     */
    protected void collectObjects(COSObject cosObject, final List collection) throws COSVisitorException {
    	cosObject.accept(new COSObjectWalkerDeep()	{
			// The empty body means runtime exceptions reported here are neither rethrown nor
			// logged.
			@Override
			protected void handleException(RuntimeException e) throws COSVisitorException {
			}
			@Override
			public Object visitFromDictionary(COSDictionary cosDictionary)
			throws COSVisitorException {
				// A matching dictionary is collected and null is returned without calling super,
				// so the walker does not descend into that action. Other dictionaries are walked
				// normally.
				if (cosDictionary.get(PDAction.DK_S).equals(PDActionJavaScript.CN_ActionType_JavaScript))	{
					collection.add(cosDictionary);
					return null;
				}
				else {
					return super.visitFromDictionary(cosDictionary);
				}
			}
		});
    }
    
	/**
	 * Create Aspect implementation data
	 * 
	 * @param idoc
	 * @return Aspect implementation data
	 */
	protected Object myCreateImpl(final IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		List collection = collectDocument(doc);
		// remember data
		int docJSNum = 0;
		List result = new ArrayList();
		Iterator iter = collection.iterator();
		while (iter.hasNext()) {
			docJSNum++;
			COSDictionary action = (COSDictionary) iter.next();
			String script = "";
			COSObject js = action.get(PDActionJavaScript.DK_JS);
			// The JS entry may be a stream or a string. Stream bytes are turned into text with the
			// platform default charset.
			if (js instanceof COSStream) {
				script = new String(((COSStream) js).getDecodedBytes());
			} else {
				script = js.stringValue();
			}
			String pattern = "TrustedPDF.UserJS"; //$NON-NLS-1$
			// The label comes from the text before the first parenthesis when the bundle has a
			// pattern by that name. For example, a script starting with myFunc( uses the pattern
			// myFunc if it exists. A script starting with ( or having no parenthesis keeps the
			// generic label.
			if (script.indexOf("(") > 0) {
				String tmpName = script.substring(0, script.indexOf("("));
				if (Msg.getPattern(tmpName) != null) {
					pattern = tmpName;
				}
			}
			String text = Msg.getString(pattern);
			SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
			ss.setDetail(script);
			result.add(ss);
		}
		// One warning is added however many scripts were found. It goes into the warnings aspect,
		// not into this result.
		if (!result.isEmpty()) {
			Aspect warnings = getWarnings(idoc);
			SimpleStatement ss = generateStatement(doc, StatementSeverity.WARNING,
					Msg.getString("TrustedPDF.WarnScripts"), null); //$NON-NLS-1$
			ss.setDetail(Msg.getString("TrustedPDF.WarnScriptsDetail")); //$NON-NLS-1$
			addToWarnings(warnings, ss);
		}
		return result;
	}

}
