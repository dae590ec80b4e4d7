/*
 * Converts a script Date into a JSSxDate. The published function get turns the script object into
 * a java.util.Date with JSTools.toJavaDate, loads that Date into a new Calendar and wraps the
 * Calendar.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.javascript.engine.mozilla.JSTools;

import java.util.Calendar;
import java.util.Date;

import org.mozilla.javascript.ScriptableObject;

public class JSSxDateFactory extends JSSObject {

	public static JSSxDateFactory create() {
		return new JSSxDateFactory();
	}

	private JSSxDateFactory() {
		super();
	}

	public Object get(Object dateObject) {
		// The argument is cast to ScriptableObject, so passing anything that is not a script
		// object fails with ClassCastException before the conversion runs.
		Date date = JSTools.toJavaDate((ScriptableObject) dateObject);
		// getInstance uses the default time zone and locale, so the weekOfYear of the result
		// follows those defaults.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return JSSxDate.create(calendar);
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSSxDateFactory";
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getImpl()
	 */
	@Override
	public Object getImpl() {
		// The factory wraps no other object, so it returns itself.
		return this;
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#publish()
	 */
	@Override
	protected void publish() {
		defineFunctionProperties(new String[] { "get" }, JSSxDateFactory.class, ScriptableObject.DONTENUM);
	}
}
