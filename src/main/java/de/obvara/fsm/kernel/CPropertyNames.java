/*
 * Holds the property keys and default values of a file-monitoring component as interface
 * constants, paired by suffix: NAME_X is the key string and DEFAULT_X its default. Interface
 * fields are always public, static and final, so the DEFAULT_ constants are as public as the NAME_
 * ones. Some keys have no DEFAULT_ partner: LockMonitorDir, MonitorExcludePattern, the three
 * Transparent keys, MonitorMarker, PacketGlobalErrorHandling, PacketLogFile and DiscardInput.
 */
package de.obvara.fsm.kernel;

public interface CPropertyNames {

	/**
	 * A null default means no value, so code reading these defaults has to handle null.
	 */
	static final String DEFAULT_ATTACHMENTEXTENSION = null;

	/**
	 * Zero, the only integer default here that is not a delay.
	 */
	static final int DEFAULT_DELETEAFTER = 0;

	static final boolean DEFAULT_DELETEIMMEDIATELY = false;

	static final boolean DEFAULT_DELETESUBDIRECTORIES = false;

	static final String DEFAULT_ERRORDIR = null;

	/**
	 * The template puts the relative-path placeholder before the file name.
	 */
	static final String DEFAULT_ERRORFILENAME = "${event.params.RELATIVEPATH}${file.name}";

	/**
	 * The collision form puts ${system.uniquetime:d} between base name and extension, so a.txt
	 * becomes a.<uniquetime>.txt.
	 */
	static final String DEFAULT_ERRORFILENAMECOLLISION = "${event.params.RELATIVEPATH}"
			+ "${file.basename}.${system.uniquetime:d}.${file.extension}";

	/**
	 * MonitorDelay, RetryDelay and TestDelay have the defaults 10, 5000 and 100; their units are
	 * not given here.
	 */
	static final int DEFAULT_MONITORDELAY = 10;

	/**
	 * The only directory default that is not null.
	 */
	static final String DEFAULT_MONITORDIR = "input";

	static final String DEFAULT_MONITOREXTENSION = null;

	static final String DEFAULT_MONITORPATTERN = null;

	static final String DEFAULT_PACKETMARKER = null;

	static final String DEFAULT_OUTPUTDIR = null;

	static final String DEFAULT_OUTPUTMARKER = null;

	static final String DEFAULT_OUTPUTFILENAME = "${event.params.RELATIVEPATH}${file.name}";

	/**
	 * Same pattern as the error collision name, so output and error collisions get names of the
	 * same shape.
	 */
	static final String DEFAULT_OUTPUTFILENAMECOLLISION = "${event.params.RELATIVEPATH}"
			+ "${file.basename}.${system.uniquetime:d}.${file.extension}";

	/**
	 * The only boolean default that is true.
	 */
	static final boolean DEFAULT_REPROCESSONSTART = true;

	static final String DEFAULT_RESPONSEFILENAME = null;

	static final String DEFAULT_RESPONSEFILENAMECOLLISION = null;

	static final int DEFAULT_RETRYDELAY = 5000;

	static final boolean DEFAULT_KEEPLASTMODIFIED = false;

	static final boolean DEFAULT_SCANSUBDIR = false;

	static final String DEFAULT_TEMPDIR = null;

	static final int DEFAULT_TESTDELAY = 100;

	/**
	 * Keys are case-sensitive strings written in capitalized form, such as "MonitorDir".
	 */
	public static final String NAME_ATTACHMENTEXTENSION = "AttachmentExtension";

	public static final String NAME_DELETEAFTER = "DeleteAfter";

	public static final String NAME_DELETEIMMEDIATELY = "DeleteImmediately";

	public static final String NAME_DELETESUBDIRECTORIES = "DeleteSubdirectories";

	public static final String NAME_ERRORDIR = "ErrorDir";

	public static final String NAME_ERRORFILENAME = "ErrorFilename";

	public static final String NAME_ERRORFILENAMECOLLISION = "ErrorFilenameCollision";

	public static final String NAME_MONITORDELAY = "MonitorDelay";

	public static final String NAME_MONITORDIR = "MonitorDir";
	
	/**
	 * One of the keys that have no DEFAULT_ partner.
	 */
	public static final String NAME_LOCKMONITORDIR = "LockMonitorDir";

	public static final String NAME_MONITOREXTENSION = "MonitorExtension";

	public static final String NAME_MONITORPATTERN = "MonitorPattern";

	public static final String NAME_MONITOREXCLUDEPATTERN = "MonitorExcludePattern";

	public static final String NAME_TRANSPARENTFILES = "TransparentFiles";

	public static final String NAME_TRANSPARENTEXTENSION = "TransparentExtension";

	public static final String NAME_TRANSPARENTPATTERN = "TransparentPattern";

	public static final String NAME_MONITORMARKER = "MonitorMarker";

	public static final String NAME_PACKETMARKER = "PacketMarker";

	public static final String NAME_PACKETGLOBALERRORHANDLING = "PacketGlobalErrorHandling";

	public static final String NAME_PACKETLOGFILE = "PacketLogFile";

	public static final String NAME_DISCARDINPUT = "DiscardInput";

	public static final String NAME_OUTPUTDIR = "OutputDir";

	public static final String NAME_OUTPUTFILENAME = "OutputFilename";

	public static final String NAME_OUTPUTMARKER = "OutputMarker";

	public static final String NAME_OUTPUTFILENAMECOLLISION = "OutputFilenameCollision";

	public static final String NAME_REPROCESSONSTART = "ReprocessOnStart";

	public static final String NAME_RESPONSEFILENAME = "ResponseFilename";

	public static final String NAME_RESPONSEFILENAMECOLLISION = "ResponseFilenameCollision";

	public static final String NAME_RETRYDELAY = "RetryDelay";

	public static final String NAME_SCANSUBDIR = "ScanSubDir";

	public static final String NAME_TEMPDIR = "TempDir";

	public static final String NAME_TESTDELAY = "TestDelay";

	public static final String NAME_KEEPLASTMODIFIED = "KeepLastModified";

}
