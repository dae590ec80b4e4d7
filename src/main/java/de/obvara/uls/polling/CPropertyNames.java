/*
 * Names the configuration properties of the polling component and pairs each with its default
 * value.
 */
package de.obvara.uls.polling;

/**
 * Constants for the parameterization of the polling component.
 */
public interface CPropertyNames {

	public static final String NAME_MONITORDELAY = "MonitorDelay";

	public static final String NAME_TESTDELAY = "TestDelay";

	public static final String NAME_REPROCESSONSTART = "ReprocessOnStart";

	public static final String NAME_OUTPUTDIR = "OutputDir";

	public static final String NAME_ERRORDIR = "ErrorDir";

	public static final String NAME_ERRORFILENAME = "ErrorFilename";

	public static final String NAME_OUTPUTFILENAME = "OutputFilename";

	public static final String NAME_TEMPDIR = "TempDir";

	public static final String NAME_DELETEAFTER = "DeleteAfter";

	public static final String NAME_DELETEIMMEDIATELY = "DeleteImmediately";

	/**
	 * A null directory makes ULSPollingEvent return no output or error file, so the matching copy
	 * is skipped.
	 */
	public static final String DEFAULT_OUTPUTDIR = null;

	public static final String DEFAULT_ERRORDIR = null;

	/**
	 * RELATIVEPATH and INPUTFILENAME are event parameters set in ULSPollingEvent.defineParameters,
	 * the first always as an empty string; the time and dot parts carry the collision qualifier.
	 */
	public static final String DEFAULT_ERRORFILENAME = "${event.RELATIVEPATH}${system.time:?collision}${\".\":?collision}${event.INPUTFILENAME}";

	public static final String DEFAULT_OUTPUTFILENAME = "${event.RELATIVEPATH}${system.time:?collision}${\".\":?collision}${event.INPUTFILENAME}";

	public static final String DEFAULT_TEMPDIR = "temp";

	public static final int DEFAULT_MONITORDELAY = 10;

	public static final int DEFAULT_TESTDELAY = 1;

	public static final boolean DEFAULT_REPROCESSONSTART = true;

	public static final int DEFAULT_DELETEAFTER = 0;

	public static final boolean DEFAULT_DELETEIMMEDIATELY = false;

}
