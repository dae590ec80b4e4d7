/*
 * Wraps a Calendar for scripts and exposes only a read-only weekOfYear property. getImpl and
 * getDate both return the Calendar passed to the constructor, and JSSxDateFactory.get builds these
 * objects through create.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import de.obvara.javascript.engine.mozilla.JSSObject;

import java.util.Calendar;

import org.mozilla.javascript.ScriptableObject;

public class JSSxDate extends JSSObject {

	public static JSSxDate create(Calendar date) {
		return new JSSxDate(date);
	}

	private final Calendar date;

	protected JSSxDate(Calendar date) {
		this.date = date;
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSSxDate";
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getImpl()
	 */
	@Override
	public Object getImpl() {
		return date;
	}

	public Calendar getDate() {
		return date;
	}

	public int getWeekOfYear() {
		// Calendar.WEEK_OF_YEAR depends on the calendar's first-day-of-week and
		// minimal-days-in-first-week settings, so the same date can have a different week number
		// under another locale.
		return getDate().get(Calendar.WEEK_OF_YEAR);
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#publish()
	 */
	@Override
	protected void publish() {
		defineProperty("weekOfYear", getClass(), ScriptableObject.READONLY);
	}

}
