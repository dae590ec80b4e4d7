/*
 * Imports a PostScript stream by converting it to PDF with Ghostscript and wrapping the result as
 * a document. basicRun drives a fixed sequence. It first parses the DSC header and keywords from
 * the import locator when enabled. It then calls basicPrepareInput to choose or create the input
 * and output files, and basicConvert to run Ghostscript with template-evaluated arguments. Last,
 * it copies any temporary output to the output locator. The chosen files, the parsed header and
 * the keyword tags are instance state that evaluateFallback exposes by name. The Ghostscript
 * object comes from the creating PSImporterFactory and is locked during each run.
 */
package com.rentatix.pdf.exchange.ps;

import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.ghostscript.Ghostscript;
import de.obvara.ghostscript.GhostscriptException;
import de.obvara.ghostscript.GhostscriptInstance;
import de.obvara.ghostscript.GhostscriptTools;
import de.obvara.postscript.dsc.DSCHeader;
import de.obvara.postscript.keyword.DSCKeywordDetector;
import de.obvara.postscript.parser.common.PostscriptParseException;
import de.obvara.postscript.parser.dsc.DSCHeaderHandler;
import de.obvara.postscript.parser.dsc.DSCParser;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Importer for PostScript files.
 * 
 */
public class PSImporter extends StreamImporter {

	/**
	 * Attribute key under which basicRun stores the parsed DSC header on the resulting document;
	 * the value is null when header parsing is switched off.
	 */
	public static final String ATTR_DSCHEADER = "com.rentatix.ps.dscHeader";

	/**
	 * Expression name that evaluateFallback answers with the include path built from the factory's
	 * Ghostscript.
	 */
	public static final String EVAL_INCLUDEPATH = "includepath";

	/** Expression evaluation parameter for ghostscript output file. */
	public static final String EVAL_OUTPUT = "output";

	/** Expression evaluation parameter for ghostscript input file. */
	public static final String EVAL_INPUT = "input";

	/**
	 * Template for the temporary output file name, evaluated in basicPrepareInput; also the
	 * fallback of getDefaultOutputLocatorName.
	 */
	public static final String DEFAULT_GHOSTSCRIPTOUTPUT = "output_${serial}.pdf";

	/**
	 * Template for the temporary copy of an input that is not a file; when it fails to evaluate,
	 * input.ps is used instead.
	 */
	public static final String DEFAULT_GHOSTSCRIPTINPUT = "input_${serial}.ps";

	/**
	 * Argument key that overrides the output template returned by getDefaultOutputLocatorName.
	 */
	public static final String ARG_GHOSTSCRIPTOUTPUT = "ghostscriptOutput";

	public static final String ARG_OUTPUT = "output";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The arguments to forward to ghostscript.
	 * 
	 */
	private List<String> ghostscriptArgs = new ArrayList<String>();

	/**
	 * Set by basicPrepareInput to either the import locator's own file or a temporary copy; null
	 * before then.
	 */
	private File ghostscriptInput;

	/**
	 * Set by basicPrepareInput to either the output locator's file, which Ghostscript writes
	 * directly, or a temporary file copied out afterwards.
	 */
	private File ghostscriptOutput;

	/**
	 * Filled by parseDSCHeader; stays null when parseHeader is false.
	 */
	private DSCHeader header;

	/**
	 * Filled by parseDSCKeywords; stays null when parseKeywords is false. evaluateFallback scans
	 * it in order, so the first tag with a matching key wins.
	 */
	private List<Tag> keywords;

	/** is input file local file and can be deleted after use */
	private boolean deleteInputFile = false;

	/** is output file local file and can be deleted after use */
	private boolean deleteOutputFile = false;

	/**
	 * Header parsing is on and keyword parsing off by default; the factory sets both from its
	 * arguments with the same defaults.
	 */
	private boolean parseHeader = true;

	private boolean parseKeywords = false;

	/**
	 * Passed unchanged to the keyword detector; the factory sets it to
	 * PSKeywordDetector.SYNTAX_DEFAULT unless an argument gives another.
	 */
	private String keywordSyntax = null;

	private boolean keywordCaseSensitive = true;

	private static final ILogger Log = PACKAGE.Log;

	public PSImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Runs the conversion inside a progress activity; the Ghostscript return code goes only into
	 * the status message, and the monitor is ended even when runConverter throws.
	 */
	protected void basicConvert() throws GhostscriptException,
			EvaluationException {
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PSImporter.ActivityConverting"), //$NON-NLS-1$
				0);
		try {
			int code = runConverter();
			Reporter.get().reportStatus(
					Msg.getString("PSImporter.StatusConvert", code), //$NON-NLS-1$
					0);
		} finally {
			monitor.end();
		}
	}

	/**
	 * Skipped when parseHeader is false, leaving header untouched. Reads the import locator
	 * directly, so it needs no prepared files.
	 */
	protected void basicParseHeader() {
		if (!isParseHeader()) {
			return;
		}
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PSImporter.ActivityParsing"), //$NON-NLS-1$
				0);
		try {
			parseDSCHeader(getImportLocator());
		} finally {
			monitor.end();
		}
	}

	/**
	 * Skipped unless parseKeywords is true; opens its own stream on the import locator, separate
	 * from the header parse and the input copy.
	 */
	protected void basicParseKeywords() {
		if (!isParseKeywords()) {
			return;
		}
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PSImporter.ActivityParsing"), //$NON-NLS-1$
				0);
		try {
			parseDSCKeywords(getImportLocator());
		} finally {
			monitor.end();
		}
	}

	/**
	 * Fixes the two files Ghostscript works on and sets the delete flags that the cleanup in
	 * basicRun reads. Must run before basicConvert, since evaluateFallback dereferences
	 * ghostscriptInput and ghostscriptOutput for the input and output expressions.
	 */
	protected void basicPrepareInput() throws IOException {
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PSImporter.ActivityStreaming"), //$NON-NLS-1$
				0);
		try {
			IStringEvaluator evaluator = getTemplateEvaluator();
			//
			ILocator importLocator = getImportLocator();
			// A file-backed import is handed to Ghostscript in place and never deleted; any other
			// locator is streamed into a temporary file.
			if (importLocator instanceof FileLocator) {
				ghostscriptInput = ((FileLocator) importLocator).getFile();
			} else {
				String defaultFileName;
				try {
					defaultFileName = (String) evaluator
							.evaluate(DEFAULT_GHOSTSCRIPTINPUT, Args.create());
				} catch (EvaluationException e) {
					// An evaluation failure falls back to a fixed name, so preparation never fails
					// on the template.
					defaultFileName = "input.ps";
				}
				String trimmedFileName = FileTools.trimPath(defaultFileName);
				ghostscriptInput = FileTools.resolvePath(FileEnvironment.get()
						.getTempDir(), trimmedFileName);
				// Set before the copy, so the finally in basicRun also removes a partly written
				// file when the copy fails.
				deleteInputFile = true;
				FileTools.checkDirectory(ghostscriptInput.getParentFile(),
						true, true, true);
				InputStream is = null;
				OutputStream os = null;
				try {
					is = importLocator.getInputStream();
					os = new FileOutputStream(ghostscriptInput);
					StreamTools.copyStream(is, false, os, false);
				} finally {
					// Both streams are closed here whether or not the copy succeeded.
					StreamTools.close(is);
					StreamTools.close(os);
				}
			}
			//
			ILocator outputLocator = getOutputLocator();
			// Same split for output: a file locator receives Ghostscript's output directly,
			// otherwise a temporary file is used and deleteOutputFile tells basicRun to copy it to
			// the locator afterwards.
			if (outputLocator instanceof FileLocator) {
				ghostscriptOutput = ((FileLocator) outputLocator).getFile();
			} else {
				String defaultFileName;
				try {
					defaultFileName = (String) evaluator.evaluate(
							DEFAULT_GHOSTSCRIPTOUTPUT, Args.create());
				} catch (EvaluationException e) {
					defaultFileName = "output.pdf";
				}
				String trimmedFileName = FileTools.trimPath(defaultFileName);
				ghostscriptOutput = FileTools.resolvePath(FileEnvironment.get()
						.getTempDir(), trimmedFileName);
				deleteOutputFile = true;
			}
			// Checks the output's parent directory in both branches, before Ghostscript writes
			// there.
			FileTools.checkDirectory(ghostscriptOutput.getParentFile(), true,
					true, true);
		} finally {
			monitor.end();
		}
	}

	/**
	 * Entry point of the import. A null or nonexistent import locator fails with a
	 * RuntimeException before any file is touched; any later failure is wrapped in a
	 * ComponentTargetException, and temporary files are deleted on every way out.
	 */
	protected void basicRun() {
		ILocator importLocator = getImportLocator();
		if (importLocator == null || !importLocator.exists()) {
			Msg.getString("PSImporter.error.Title"); //$NON-NLS-1$
			throw new RuntimeException(
					Msg.getString(
							"PSImporter.error.FileNotExist", //$NON-NLS-1$
							importLocator == null ? null : importLocator.getFullName()));
		}

		try {
			// Order matters: parsing reads the original locator, preparation fixes the files the
			// converter's arguments refer to, and conversion must finish before the output is read
			// back.
			basicParseHeader();
			basicParseKeywords();
			basicPrepareInput();
			basicConvert();
			//
			ILocator outputLocator = getOutputLocator();
			// Only a temporary output needs copying; a file output locator already holds
			// Ghostscript's result.
			if (deleteOutputFile) {
				FileInputStream is = null;
				OutputStream os = null;
				try {
					is = new FileInputStream(ghostscriptOutput);
					os = outputLocator.getOutputStream();
					StreamTools.copyStream(is, false, os, false);
				} finally {
					StreamTools.close(is);
					StreamTools.close(os);
				}
			}
			//
			IDocument pdf = DocumentTools.createFromLocator(outputLocator,
					Args.create());
			// Header and keywords may be null here when their parsing was switched off.
			pdf.setAttribute(ATTR_DSCHEADER, getHeader());
			TagTools.addTags(pdf, getKeywords());
			setDocument(pdf);
			Reporter.get().reportStatus(
					Msg.getString("PSImporter.StatusReady", //$NON-NLS-1$
							getImportLocator().getLocalName()),
					0);
			ok();
		} catch (Exception e) {
			Msg.getString("PSImporter.error.Title"); //$NON-NLS-1$
			throw new ComponentTargetException(
					Msg.getString(
							"PSImporter.error.Import"), e); //$NON-NLS-1$
		} finally {
			// Only files this importer created are deleted; a file supplied by a locator is left
			// in place.
			if (deleteInputFile && (ghostscriptInput != null)) {
				ghostscriptInput.delete();
			}
			if (deleteOutputFile && (ghostscriptOutput != null)) {
				ghostscriptOutput.delete();
			}
		}
	}

	/**
	 * Resolves names in this order: input, output, includepath, a DSC header comment option, the
	 * value of the first keyword tag with that key, then the superclass. A null header option
	 * falls through to the keywords.
	 */
	@Override
	protected Object evaluateFallback(String expression, IArgs args)
			throws EvaluationException {
		if (EVAL_INPUT.equals(expression)) {
			return ghostscriptInput.getAbsolutePath();
		}
		if (EVAL_OUTPUT.equals(expression)) {
			return ghostscriptOutput.getAbsolutePath();
		}
		if (EVAL_INCLUDEPATH.equals(expression)) {
			String includePath = GhostscriptTools
					.createIncludePath(getGhostscript());
			return includePath;
		}
		if (getHeader() != null) {
			Object val = getHeader().getCommentOption(expression);
			if (val != null)
				return val;
		}
		if (getKeywords() != null) {
			for (Tag tag : getKeywords()) {
				if (tag.getKey().equals(expression)) {
					return tag.getValue();
				}
			}
		}
		return super.evaluateFallback(expression, args);
	}

	/**
	 * Uses the ghostscriptOutput argument when given; with no such argument the result is the
	 * unevaluated template output_${serial}.pdf.
	 */
	protected String getDefaultOutputLocatorName() {
		IArgs args = getArgs();
		return ArgTools.getString(args, ARG_GHOSTSCRIPTOUTPUT,
				DEFAULT_GHOSTSCRIPTOUTPUT);
	}

	/**
	 * Requires the creating factory to be a PSImporterFactory, otherwise the cast fails. The
	 * factory caches its Ghostscript once created, so every importer it makes gets the same
	 * object.
	 */
	protected Ghostscript getGhostscript() {
		PSImporterFactory pdiFactory = (PSImporterFactory) getFactory();
		return pdiFactory.getGhostscript();
	}

	public List<String> getGhostscriptArgs() {
		return ghostscriptArgs;
	}

	public DSCHeader getHeader() {
		return header;
	}

	public List<Tag> getKeywords() {
		return keywords;
	}

	public String getKeywordSyntax() {
		return keywordSyntax;
	}

	public boolean isKeywordCaseSensitive() {
		return keywordCaseSensitive;
	}

	public boolean isParseHeader() {
		return parseHeader;
	}

	public boolean isParseKeywords() {
		return parseKeywords;
	}

	/**
	 * Read and parse errors are ignored and the handler's header is stored regardless, so a broken
	 * header does not stop the import.
	 */
	protected void parseDSCHeader(ILocator locator) {
		DSCParser dscParser = new DSCParser();
		DSCHeaderHandler handler = new DSCHeaderHandler();
		dscParser.setHandler(handler);
		//
		InputStream is = null;
		try {
			is = locator.getInputStream();
			dscParser.parse(is);
		} catch (IOException e) {
			// don't care here
		} catch (PostscriptParseException e1) {
			// don't care here
		} finally {
			StreamTools.close(is);
		}
		setHeader(handler.getHeader());
	}

	/**
	 * Configures the detector's syntax and case sensitivity before parsing; errors are ignored as
	 * in parseDSCHeader, and the detector's keywords are stored regardless.
	 */
	protected void parseDSCKeywords(ILocator locator) {
		DSCParser dscParser = new DSCParser();
		DSCKeywordDetector dscParserHandler = new DSCKeywordDetector();
		dscParserHandler.setKeywordSyntax(getKeywordSyntax());
		dscParserHandler.setKeywordCaseSensitive(isKeywordCaseSensitive());
		dscParser.setHandler(dscParserHandler);
		//
		InputStream is = null;
		try {
			is = locator.getInputStream();
			dscParser.parse(is);
		} catch (IOException e) {
			// don't care here
		} catch (PostscriptParseException e1) {
			// don't care here
		} finally {
			StreamTools.close(is);
		}
		setKeywords(dscParserHandler.getKeywords());
	}

	/**
	 * Locks the shared Ghostscript object, so conversions through the same factory run one after
	 * another. Each stored argument is evaluated per run, passed through safeString and trimmed,
	 * and the instance is freed in the finally even when run throws.
	 */
	private int runConverter() throws GhostscriptException, EvaluationException {
		IStringEvaluator evaluator = getTemplateEvaluator();
		synchronized (getGhostscript()) {
			GhostscriptInstance gsInstance = null;
			try {
				gsInstance = getGhostscript().createInstance();
				List<String> evaluatedArgs = new ArrayList<String>();
				for (String arg : getGhostscriptArgs()) {
					String expanded = StringTools.safeString(evaluator
							.evaluate(arg, Args.create()));
					expanded = expanded.trim();
					evaluatedArgs.add(expanded);
				}
				gsInstance.setArgs(evaluatedArgs);
				return gsInstance.run();
			} finally {
				if (gsInstance != null) {
					gsInstance.freeInstance();
				}
			}
		}
	}

	/**
	 * Stores the list by reference; when the factory supplies its own list, importer and factory
	 * share it.
	 */
	public void setGhostscriptArgs(List<String> ghostscriptArgs) {
		this.ghostscriptArgs = ghostscriptArgs;
	}

	public void setHeader(DSCHeader header) {
		this.header = header;
	}

	public void setKeywordCaseSensitive(boolean keywordCaseSensitive) {
		this.keywordCaseSensitive = keywordCaseSensitive;
	}

	public void setKeywords(List<Tag> keywords) {
		this.keywords = keywords;
	}

	public void setKeywordSyntax(String keywordSyntax) {
		this.keywordSyntax = keywordSyntax;
	}

	public void setParseHeader(boolean parseHeader) {
		this.parseHeader = parseHeader;
	}

	public void setParseKeywords(boolean parseKeywords) {
		this.parseKeywords = parseKeywords;
	}

}
