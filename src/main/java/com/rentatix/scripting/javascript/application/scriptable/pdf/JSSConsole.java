/*
 * Wraps an IConsole for scripts. Each published function puts its console call in a Runnable and
 * passes it to Toolkit.get().invokeNow instead of calling the console directly. getImpl hands back
 * the wrapped console.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.scripting.api.IConsole;
import de.obvara.tools.ui.Toolkit;

import org.mozilla.javascript.ScriptableObject;

/**
 * Object to wrap a normal console
 * 
 */
public class JSSConsole extends JSSObject {
	final private IConsole console;

	private JSSConsole(IConsole console) {
		this.console = console;
	}

	/**
	 * @return The raw console
	 */
	public IConsole getConsole() {
		return console;
	}

	public static JSSConsole create(IConsole console) {
		return new JSSConsole(console);
	}

	public String getClassName() {
		return "JSSConsole";
	}

	public void clear() {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				getConsole().clear();
			}
		});
	}

	public void hide() {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				getConsole().hide();
			}
		});
	}

	/**
	 * value is final so the anonymous Runnable can capture it.
	 */
	public void println(final String value) {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				getConsole().println(value);
			}
		});
	}

	public void show() {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				getConsole().show();
			}
		});
	}

	/**
	 * Only the four functions are published; the console has no script properties.
	 */
	protected void publish() {
		defineFunctionProperties(new String[] { "clear", "hide", "println",
				"show" }, getClass(), ScriptableObject.DONTENUM);

	}

	public Object getImpl() {
		return console;
	}
}
