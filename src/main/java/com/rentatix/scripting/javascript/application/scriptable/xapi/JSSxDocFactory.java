/*
 * Turns a JSSDoc from the pdf scripting layer into a JSSxDoc over the same PDDocument, through the
 * published function get. The factory wraps no other object, so getImpl returns the factory
 * itself.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSDoc;

import de.obvara.javascript.engine.mozilla.JSSObject;

import org.mozilla.javascript.ScriptableObject;

/**
 * Factory für JSSxDoc Objekte
 */
public class JSSxDocFactory extends JSSObject {

	public static JSSxDocFactory create() {
		return new JSSxDocFactory();
	}

	private JSSxDocFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSSxDocFactory";
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getImpl()
	 */
	@Override
	public Object getImpl() {
		return this;
	}

	/**
	 * Each call builds a new JSSxDoc, so two calls for the same document give two separate
	 * wrappers around one PDDocument.
	 */
	public JSSxDoc get(JSSDoc doc) {
		return JSSxDoc.create(doc.getDoc());
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#publish()
	 */
	@Override
	protected void publish() {
		defineFunctionProperties(new String[] { "get" }, JSSxDocFactory.class, ScriptableObject.DONTENUM);
	}

}
