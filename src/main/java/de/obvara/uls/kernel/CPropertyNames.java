/*
 * Holds configuration key names (NAME_ constants) and default values (DEFAULT_ constants) as
 * compile-time constants, so every class that uses them shares one spelling per key. Several
 * defaults are null or empty, so code reading them must handle a missing value.
 */
package de.obvara.uls.kernel;

public interface CPropertyNames {

	public static final String DEFAULT_SERVLET = null;

	public static final boolean DEFAULT_SYNCHRONIZEREQUESTS = false;

	public static final String DEFAULT_TEMPDIR = "temp";

	public static final String DEFAULT_DEBUGMODE = "";

	public static final String DEFAULT_DESTINATIONENCODING = null;

	public static final String DEFAULT_ERRORDIR = "error";

	public static final int DEFAULT_RECENTCOUNT = 0;

	public static final String DEFAULT_RECENTDIR = "recent";

	/**
	 * The default is negative, which keeps it apart from any zero or positive delay.
	 */
	public static final int DEFAULT_DELAY_AFTER_SYNCHRONIZED_REQUEST = -1;

	public static final String DEFAULT_SOURCEENCODING = null;

	public static final String NAME_SERVLET = "Servlet";

	public static final String NAME_SYNCHRONIZEREQUESTS = "SynchronizeRequests";

	/**
	 * This key is lowercase, unlike the capitalised names around it, so a case-sensitive lookup
	 * must use it exactly as written.
	 */
	public static final String NAME_SYNCHRONIZE = "synchronize";

	public static final String NAME_TEMPDIR = "TempDir";

	public static final String NAME_DESTINATIONENCODING = "DestinationEncoding";

	public static final String NAME_DELAY_AFTER_SYNCHRONIZED_REQUEST = "DelayAfterSynchronizedRequest";

	public static final String NAME_HANDLER = "Handler";

	public static final String NAME_ID = "Id";

	public static final String NAME_RECENTCOUNT = "RecentCount";

	public static final String NAME_RECENTDIR = "RecentDir";

	public static final String NAME_SOURCEENCODING = "SourceEncoding";

	public static final String NAME_PATHPATTERN = "PathPattern";

	public static final String DEFAULT_PATHPATTERN = "/*";

	public static final String DEFAULT_SERVLETPATH = "/*";

	public static final String NAME_SERVLETPATH = "ServletPath";

}
