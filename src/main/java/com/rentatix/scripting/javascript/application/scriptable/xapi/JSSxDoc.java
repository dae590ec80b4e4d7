/*
 * Wraps a PDDocument for scripts and publishes one function, mailForm. mailForm creates a platform
 * IDocument handle for the wrapped document, fills a FormMailData from the script arguments and
 * passes it to a FormMailer. A handle that was created is released in a finally block.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import com.rentatix.scripting.javascript.application.pdf.util.FormMailData;
import com.rentatix.scripting.javascript.application.pdf.util.FormMailer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.pd.PDDocument;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSSxDoc extends JSSObject {

	/**
	 * Parameter names in positional order, passed to getArg together with each name and its
	 * default value.
	 */
	private static String[] mailFormArgs = new String[] { "bUI", "cTo", "cCc", "cBcc", "cSubject", "cMsg", "cFormat" };

	public static JSSxDoc create(PDDocument doc) {
		return new JSSxDoc(doc);
	}

	/**
	 * Rhino's variable-argument function form; thisObj is cast straight to JSSxDoc, so the
	 * function only works when called on one.
	 */
	public static void mailForm(Context cx, Scriptable thisObj, Object[] args, Function func) {
		// create a platform document handle for the wrapped pdf document
		PDDocument doc = ((JSSxDoc) thisObj).getDoc();
		DocumentOutlet.get();
		IDocument viewedDoc = null;
		try {
			viewedDoc = DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, doc);
			// If no handle can be created for the document, the call returns without sending
			// anything.
			if (viewedDoc == null) {
				return;
			}
			FormMailData data = new FormMailData();
			// Defaults when an argument is not given: bUI is true, the address, subject and
			// message fields are empty strings, and cFormat is "PDF".
			data.ui = (Boolean) getArg(args, mailFormArgs, "bUI", Boolean.TRUE);
			data.recipient = (String) getArg(args, mailFormArgs, "cTo", "");
			data.cc = (String) getArg(args, mailFormArgs, "cCc", "");
			data.bcc = (String) getArg(args, mailFormArgs, "cBcc", "");
			data.subject = (String) getArg(args, mailFormArgs, "cSubject", "");
			data.msg = (String) getArg(args, mailFormArgs, "cMsg", "");
			data.format = (String) getArg(args, mailFormArgs, "cFormat", "PDF");
			new FormMailer(viewedDoc).mailForm(data);
		} catch (Exception e) {
		} finally {
			// The finally block runs after success or failure, but release is called only when a
			// handle was actually created.
			if (viewedDoc != null) {
				viewedDoc.release(viewedDoc);
			}
		}
	}

	private final PDDocument doc;

	protected JSSxDoc(PDDocument doc) {
		this.doc = doc;
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSSxDoc";
	}

	public PDDocument getDoc() {
		return doc;
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getImpl()
	 */
	@Override
	public Object getImpl() {
		return doc;
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#publish()
	 */
	@Override
	protected void publish() {
		defineFunctionProperties(new String[] { "mailForm" }, JSSxDoc.class, ScriptableObject.DONTENUM);
	}

}
