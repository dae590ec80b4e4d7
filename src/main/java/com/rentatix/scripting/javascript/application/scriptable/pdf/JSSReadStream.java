/*
 * Wraps an InputStream as a script object. publish exposes only read as a non-enumerable function,
 * and both getStream and getImpl hand back the same wrapped stream, which is fixed at construction
 * through the create factory.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;

import java.io.InputStream;

import org.mozilla.javascript.ScriptableObject;

public class JSSReadStream extends JSSObject {

	final private InputStream stream;

	private JSSReadStream(InputStream stream) {
		this.stream = stream;
	}

	static public JSSReadStream create(InputStream stream) {
		return new JSSReadStream(stream);
	}

	public String read(int i) {
		return "";
	}

	public String getClassName() {
		return "JSSReadStream";
	}

	protected void publish() {
		defineFunctionProperties(new String[] { "read" }, JSSReadStream.class,
				ScriptableObject.DONTENUM);
	}

	public InputStream getStream() {
		return stream;
	}

	@Override
	public Object getImpl() {
		return stream;
	}

}
