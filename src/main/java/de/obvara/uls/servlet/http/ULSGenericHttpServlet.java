package de.obvara.uls.servlet.http;

import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * This servlet class acts as a base servlet for all servlets provided by Ultra
 * Light Server.
 * <p>
 * It provides additional support for debugging servlets and it provides a
 * standard means for error messages during development and testing of servlets.
 */
abstract public class ULSGenericHttpServlet extends HttpServlet {

	/**
	 * The name of the servlet context attribute pointing to a readable/writable
	 * File object representing a temporary directory. This property makes
	 * servlet containers provide a temporary directory. A Servlet is not
	 * required to set or understand this property.
	 */
	static public final String ATTRIBUTE_TEMPDIR = "javax.servlet.context.tempdir";

	/**
	 * Raw DebugMode init parameter. Null or blank means debug mode is off; otherwise it is
	 * searched for flags.
	 */
	private String debugMode;

	private boolean showMessages;

	/**
	 * Get the debugging flags of this servlet.
	 * 
	 * @return The debugging flags of this servlet.
	 */
	public String getDebugMode() {
		return debugMode;
	}

	/**
	 * The default value for option ShowMessages.
	 * 
	 * @return The default value for option ShowMessages.
	 */
	public boolean getDefaultShowMessages() {
		return false;
	}

	/**
	 * Get a basic servlet info string
	 * 
	 * @return A basic servlet info string.
	 */
	public String getServletInfo() {
		return "Ultra Light Server Generic HTTP Servlet";
	}

	/**
	 * Check if a certain debug flag is set.
	 * 
	 * @param flag
	 *            The flag to test
	 * @return <code>true</code> if the flag is set in debug mode
	 */
	public boolean hasDebugFlag(String flag) {
		if (!isDebugMode()) {
			return false;
		}
		// This is a case-insensitive substring match, not a token match: DebugMode "Verbose" also
		// reports the flag "verb" as set. A null flag throws only when debug mode is on.
		if (getDebugMode().toLowerCase().indexOf(flag.toLowerCase()) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * The generic configuration starts here.
	 * 
	 * @param config
	 *            The ServletConfiguration provided by the servlet container.
	 * @see javax.servlet.Servlet#init(ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// This must run first so that getServletConfig and getServletContext work later, for
		// example in showError.
		super.init(config);
		try {
			setDebugMode(Converter.asString(config.getInitParameter("DebugMode"), null));
			// getDefaultShowMessages supplies the fallback, so subclasses can change the default
			// by overriding it.
			setShowMessages(Converter.asBooleanChecked(config.getInitParameter("ShowMessages"),
					getDefaultShowMessages()));
		} catch (ConverterException e) {
			// A malformed value in either parameter aborts init; the ConverterException is not
			// attached as the cause.
			throw new ServletException("Servlet Parameters malformed");
		}
	}

	/**
	 * Check if this servlet is running in some kind of debug mode.
	 * 
	 * @return <code>true</code> if this servlet is in debug mode.
	 */
	public boolean isDebugMode() {
		// A whitespace-only value counts as off, just like null.
		if (getDebugMode() == null || getDebugMode().trim().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isShowMessages() {
		return showMessages;
	}

	/**
	 * Set the debugging flags of this servlet.
	 * 
	 * @see #isDebugMode()
	 */
	public void setDebugMode(String aString) {
		debugMode = aString;
	}

	/**
	 * Determines wether this servlet shall display cautions/infos if there are
	 * executed.
	 * 
	 * @param aBoolean
	 *            <code>true</code> if error messages shall be displayed.
	 */
	public void setShowMessages(boolean aBoolean) {
		showMessages = aBoolean;
	}

	/**
	 * Report some kind of error to the appropriate execution context.
	 * 
	 * @param aString
	 *            The error message to report.
	 */
	public void showError(String aString) {
		// The message always goes to the container log; it is reported through Reporter only when
		// ShowMessages is set.
		getServletContext().log(aString, /* aThrowable */null);
		if (isShowMessages()) {
			Reporter.get().reportMessage("Ultra Light Server Meldung", aString, 0);
		}
	}
}
