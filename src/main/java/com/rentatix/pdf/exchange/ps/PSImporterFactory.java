/*
 * Creates PSImporter instances configured from creation arguments and shares one lazily built
 * Ghostscript among them. The first getGhostscript call reads the last extension registered for
 * the ghostscript extension point. A library element or a default path under the base directory
 * selects the DLL, with the finder as fallback; include elements extend the library path, and arg
 * elements become default Ghostscript arguments. basicCreateInstance returns null while no
 * Ghostscript is available.
 */
package com.rentatix.pdf.exchange.ps;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.ghostscript.Ghostscript;
import de.obvara.ghostscript.GhostscriptFinder;
import de.obvara.ghostscript.GhostscriptSettings;
import de.obvara.ghostscript.IGhostscriptFinder;
import de.obvara.postscript.keyword.PSKeywordDetector;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A factory creating {@link PSImporter} initialized with the installed
 * Ghostscript library.
 * 
 */
public class PSImporterFactory extends CommonImporterFactory implements
		IStreamImporterFactory {

	/**
	 * Target factory id that PSImporterWizardFactory returns.
	 */
	public static final String ID = "com.rentatix.pdf.exchange.ps.PSImporterFactory";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Extension point whose last registered extension supplies the ghostscript configuration
	 * element.
	 */
	private final static String XP_GHOSTSCRIPT = "com.rentatix.exchange.ps.ghostscript";

	/**
	 * Shared by all factories; consulted only when the configured or default DLL file does not
	 * exist.
	 */
	private static IGhostscriptFinder finder = GhostscriptFinder.get();

	/**
	 * Creation argument holding a list of Ghostscript arguments that replaces the configured
	 * defaults for one importer.
	 */
	public static final String ARG_GHOSTSCRIPTARGS = "ghostscriptArgs";

	/**
	 * Built once by getGhostscript under lockGhostscript and reused; stays null while no settings
	 * are found.
	 */
	private Ghostscript ghostscript;

	private final Object lockGhostscript = new Object();

	/**
	 * Written by configureGhostscriptSettings; null when neither the file check nor the finder
	 * yields settings.
	 */
	private GhostscriptSettings ghostscriptSettings;

	/**
	 * The arguments to forward to ghostscript.
	 * 
	 */
	private List<String> ghostscriptArgs = new ArrayList<String>();

	private static final ILogger Log = PACKAGE.Log;

	public void addGhostscriptArg(String arg) {
		ghostscriptArgs.add(arg);
	}

	/**
	 * Reports a message and returns null when Ghostscript is unavailable, so callers must handle a
	 * missing importer. Otherwise each option is read from args with its default, for example
	 * parseKeywords false and keywordCaseSensitive true when absent.
	 */
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		if (getGhostscript() == null) {
			Reporter
					.get()
					.reportMessage(
							"PS Import",
							"Ghostscript not installed or not configured! Importing PS and printing to PDF not active",
							0);
			return null;
		}
		PSImporter importer = new PSImporter(this);
		importer.setParseHeader(ArgTools.getBool(args,
				"parseHeader", true));
		importer.setParseKeywords(ArgTools.getBool(args,
				"parseKeywords", false));
		importer.setKeywordSyntax(ArgTools.getString(args,
				"keywordSyntax",
				PSKeywordDetector.SYNTAX_DEFAULT));
		importer.setKeywordCaseSensitive(ArgTools.getBool(args,
				"keywordCaseSensitive", true));
		importer.setImportLocator(ArgTools.getLocator(args,
				"importLocator", null, ApplicationLocatorFactory.get()));
		// Without an explicit list, the importer gets this factory's own list object, not a copy,
		// so later addGhostscriptArg calls are seen by importers already created.
		List<String> ghostscriptArgs = ArgTools.getList(args, ARG_GHOSTSCRIPTARGS, null);
		if (ghostscriptArgs == null) {
			ghostscriptArgs = getGhostscriptArgs();
		}
		importer.setGhostscriptArgs(ghostscriptArgs);
		return importer;
	}

	/**
	 * Returns early with a warning when the extension or its ghostscript element is missing,
	 * leaving settings null so createGhostscript yields null. Settings are configured before args.
	 */
	protected void configureGhostscript() {
		IExtension extension = InstrumentTools.getLastExtension(InstrumentRegistry.get(), XP_GHOSTSCRIPT);
		if (extension == null) {
			Log.log(Level.WARN, 
					"ghostscript configuration missing (extension point "
					+ XP_GHOSTSCRIPT + ")");
			return;
		}
		IElement extENode = extension.getElement().element("ghostscript");
		if (extENode == null) {
			Log.log(Level.WARN, "ghostscript configuration missing (element ghostscript in extension point "
					+ XP_GHOSTSCRIPT + ")");
			return;
		}
		configureGhostscriptSettings(extENode);
		configureGhostscriptArgs(extENode);
	}

	protected void configureGhostscriptArgs(IElement extENode) {
		// Arg elements without a value attribute are skipped; the rest are appended in document
		// order after any existing arguments.
		for (Iterator<?> e = extENode.elementIterator("arg"); e.hasNext();) {
			IElement next = (IElement) e.next();
			String argument = next.attributeValue("value", null);
			if (argument != null) {
				addGhostscriptArg(argument);
			}
		}
	}

	/**
	 * The library path attribute is resolved against the base directory. Include paths are
	 * appended to the detected lib value, separated by the path separator. For
	 * example, a lib of "a" plus includes x and y gives "a;/base/x;/base/y" on Windows.
	 */
	protected void configureGhostscriptSettings(IElement extENode) {
		// Default DLL location under the base directory, replaced by the library element's path
		// attribute when present; the finder is used only when the chosen file does not exist.
		File defaultGhostscriptPath = new File(FileEnvironment.get().getBaseDir(), "gs/bin/gsdll32.dll");
		IElement library = extENode.element("library");
		if (library != null) {
			String ghostscriptPath = library.attributeValue("path", null);
			if (ghostscriptPath != null)
				defaultGhostscriptPath = FileTools.resolvePath(FileEnvironment.get().getBaseDir(),
						ghostscriptPath);
		}
		if (defaultGhostscriptPath.exists()) {
			Log.log(Level.INFO, 
					"use ghostscript installation at '"
					+ defaultGhostscriptPath.getAbsolutePath() + "'");
			ghostscriptSettings = new GhostscriptSettings();
			ghostscriptSettings.setDll(defaultGhostscriptPath.getAbsolutePath());
		} else {
			ghostscriptSettings = finder.findGhostscriptSettings();
		}
		if (ghostscriptSettings == null) {
			Log.log(Level.WARN, 
					"ghostscript settings can't be detected");
			return;
		}
		String libPath = ghostscriptSettings.getLib();
		// Adds a separator after a non-empty lib only when at least one include follows, and turns
		// a null lib into an empty string. For example, a null lib with one include x gives just
		// the absolute path of x under the base directory, with no separator.
		if (extENode.elementIterator("include").hasNext()) {
			if (libPath == null) {
				libPath = "";
			} else if (libPath.length() > 0) {
				libPath = libPath + System.getProperty("path.separator");
			}
		}
		// The separator goes only between includes, never after the last one.
		for (Iterator<?> e = extENode.elementIterator("include"); e.hasNext();) {
			IElement next = (IElement) e.next();
			String relLibPath = next.attributeValue("path", null);
			File includeFile = FileTools.resolvePath(FileEnvironment.get()
					.getBaseDir(), relLibPath);
			libPath = libPath + includeFile.getAbsolutePath();
			if (e.hasNext()) {
				libPath = libPath + System.getProperty("path.separator");
			}
		}
		Log.log(Level.INFO, 
				"ghostscript include path is '" + libPath + "'");
		// With no include elements, the detected lib is stored unchanged, possibly null.
		ghostscriptSettings.setLib(libPath);
	}

	/**
	 * Null settings give null, which makes getGhostscript retry configuration on its next call.
	 */
	protected Ghostscript createGhostscript(GhostscriptSettings settings) {
		if (settings == null) {
			return null;
		}
		Ghostscript gs = new Ghostscript();
		gs.setDllPath(settings.getDll());
		gs.addInclude(settings.getLib());
		return gs;
	}

	/**
	 * Configures and creates Ghostscript once, under a lock; while creation yields null, each call
	 * repeats the configuration.
	 */
	public Ghostscript getGhostscript() {

		synchronized (lockGhostscript) {
			if (ghostscript == null) {
				configureGhostscript();
				ghostscript = createGhostscript(ghostscriptSettings);
			}
			return ghostscript;
		}

	}

	public List<String> getGhostscriptArgs() {
		return ghostscriptArgs;
	}

	public Class<?> getResultType() {
		return IStreamImporter.class;
	}

	/**
	 * Builds a fresh set on each call that declares only the ps extension.
	 */
	public IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet extensionSet = new FileExtensionSet();
		FileExtension fileExtension = new FileExtension(
				Msg.getString("PSImporterFactory.fileDescription")); //$NON-NLS-1$
		fileExtension.addExtension("ps");
		extensionSet.addExtension(fileExtension);
		return extensionSet;
	}

	public void setGhostscriptArgs(List<String> ghostscriptArgs) {
		this.ghostscriptArgs = ghostscriptArgs;
	}

}
