/*
 * Starts a stage container inside a running web application, configured from servlet context init
 * parameters that share StageInitializer's prefix. The constructor sets up an expression evaluator
 * over the servlet context, system properties and system resolvers. launch() feeds each parameter
 * through one of the with…ParameterDo helpers, which read the value, apply a default, optionally
 * expand and resolve it to a file, then pass it to a setter on the ContainerBuilder. The owner
 * must set baseDir and docBaseDir before launch(), and calls shutdown() to stop what launch()
 * started.
 */
package com.rentatix.api.embedded.servlet;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.servlet.common.ServletContextResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.PropertiesResolver;
import de.obvara.tools.expression.SystemResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.util.StringTokenizer;
import java.util.function.Consumer;

import javax.servlet.ServletContext;

public class StageDeferredInitializer {
	private static final String WEBAPP_INSTRUMENTS = "instruments";
	private static final ILogger Log = LogTools.getLogger("com.rentatix.api.embedded.servlet");
	/**
	 * Default for the stage-instruments list; a relative entry like this resolves against baseDir,
	 * not the web root.
	 */
	private static String DEFAULT_STAGE_INSTRUMENTS = WEBAPP_INSTRUMENTS;

	private ServletContext context;
	private File baseDir;
	private File docBaseDir;
	private IStringEvaluator stringEvaluator;
	private ContainerBuilder launcher;

	/**
	 * Expressions may reference the context, properties and system namespaces; with exception
	 * swallowing off, a bad expression raises EvaluationException, which the file helpers catch
	 * and log.
	 */
	public StageDeferredInitializer(ServletContext context) {
		super();
		this.context = context;

		MapResolver result = new MapResolver(true);
		result.put("context", new ServletContextResolver(context));
		result.put("properties", new PropertiesResolver());
		result.put("system", new SystemResolver());
		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(result);
		evaluator.setSwallowExceptions(false);
		this.stringEvaluator = evaluator;
	}

	public File getBaseDir() {
		return baseDir;
	}

	public File getDocBaseDir() {
		return docBaseDir;
	}

	/**
	 * Run at most once: the last lines clear context and the evaluator, and every parameter helper
	 * reads both.
	 */
	public void launch() {
		launcher = ContainerBuilder.create();
		launcher.setContainerClass(CommonStage.class);

		// The baseDir chosen by StageInitializer applies unless stage-basedir overrides it just
		// below.
		launcher.setBaseDir(getBaseDir());

		withFileParameterDo("stage-basedir", file -> {
			launcher.setBaseDir(file);
			Log.log(Level.INFO, "StageInitializer stage basedir '{}'", file);
		});

		withFileParameterDo("stage-profiledir", file -> {
			launcher.setProfileDir(file);
			Log.log(Level.INFO, "StageInitializer stage profiledir '{}'", file);
		});
		withFileParameterDo("stage-workdir", file -> {
			launcher.setWorkingDir(file);
			Log.log(Level.INFO, "StageInitializer stage workingdir '{}'", file);
		});
		withFileParameterDo("stage-tempdir", file -> {
			launcher.setTempDir(file);
			Log.log(Level.INFO, "StageInitializer stage tempdir '{}'", file);
		});
		withFileParameterDo("stage-config", file -> {
			launcher.setConfigurationFile(file);
			Log.log(Level.INFO, "StageInitializer stage config '{}'", file);
		});
		// For "instruments;/opt/extra", each entry resolves against baseDir and only entries that
		// exist become search paths.
		withFileListParameterDo("stage-instruments", DEFAULT_STAGE_INSTRUMENTS, file -> {
			launcher.addInstrumentSearchPath(file.getAbsolutePath());
			Log.log(Level.INFO, "StageInitializer stage add instrument search path '{}'", file);
		});

		// The web root's instruments folder is always added, after any configured paths.
		launcher.addInstrumentSearchPath(new File(getDocBaseDir(), WEBAPP_INSTRUMENTS).getAbsolutePath());

		withStringParameterDo("stage-define", null, directives -> {
			launcher.ppDefine(directives);
			Log.log(Level.INFO, "StageInitializer stage preprocessing directives '{}'", directives);
		});

		// Strict loading stays true when the parameter is absent or cannot be parsed as a boolean.
		withBooleanParameterDo("stage-instrument-strict-loading", true, state -> {
			launcher.setInstrumentStrictLoading(state);
			Log.log(Level.INFO, "StageInitializer stage instrument strict loading set to '{}'", state);
		});

		launcher.selectLaunchHeadless();
		launcher.setBlocking(false);
		launcher.setResident(true);

		// "headless" is defined in addition to any stage-define directives set above.
		launcher.ppDefine("headless");
		try {
			launcher.launch();
		} catch (Exception e) {
			// Checked failures are rethrown unchecked; StageInitializer catches and only logs
			// them.
			throw new RuntimeException(e);
		}
		Log.log(Level.INFO, "StageInitializer stage launched");
		this.context = null;
		this.stringEvaluator = null;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public void setDocBaseDir(File docBaseDir) {
		this.docBaseDir = docBaseDir;
	}

	/**
	 * Does nothing before launch() or after an earlier shutdown, because launcher is nulled here.
	 */
	public void shutdown() {
		if (this.launcher != null) {
			launcher.shutdown();
			launcher = null;
		}
	}

	/**
	 * A value that fails to convert is logged at WARN, and the default is passed instead.
	 */
	private void withBooleanParameterDo(String name, boolean defaultValue, Consumer<Boolean> consumer) {
		String value = context.getInitParameter(StageInitializer.CONTEXT_PARAM_PREFIX + name);
		boolean b = defaultValue;
		if (!StringTools.isEmpty(value)) {
			try {
				b = Converter.asBoolean(value);
			} catch (ConverterException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		consumer.accept(b);
	}

	/**
	 * Semicolon-separated list; entries are trimmed, and missing files are logged at INFO and
	 * skipped.
	 */
	private void withFileListParameterDo(String name, String defaultValue, Consumer<File> consumer) {
		String value = context.getInitParameter(StageInitializer.CONTEXT_PARAM_PREFIX + name);
		if (StringTools.isEmpty(value)) {
			value = defaultValue;
		}
		if (StringTools.isEmpty(value)) {
			return;
		}
		try {
			// If evaluation fails, the unexpanded text is split and used as is.
			value = (String) stringEvaluator.evaluate(value, Args.create());
		} catch (EvaluationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		StringTokenizer tokenizer = new StringTokenizer(value, ";");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			// Resolves against this object's baseDir, so a stage-basedir override does not change
			// where these entries resolve.
			File file = FileTools.resolvePath(getBaseDir(), token);
			if (!file.exists()) {
				Log.log(Level.INFO, "StageInitializer file '{}' for parameter '{}' does not exist", file, name);
			} else {
				consumer.accept(file);
			}
		}
	}

	private void withFileParameterDo(String name, Consumer<File> consumer) {
		withFileParameterDo(name, null, consumer);
	}

	/**
	 * Unlike the list variant, a missing file is still handed to the consumer after the INFO log.
	 */
	private void withFileParameterDo(String name, String defaultValue, Consumer<File> consumer) {
		String value = context.getInitParameter(StageInitializer.CONTEXT_PARAM_PREFIX + name);
		if (StringTools.isEmpty(value)) {
			value = defaultValue;
		}
		if (StringTools.isEmpty(value)) {
			return;
		}
		try {
			value = (String) stringEvaluator.evaluate(value, Args.create());
		} catch (EvaluationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		File file = FileTools.resolvePath(getBaseDir(), value);
		if (!file.exists()) {
			Log.log(Level.INFO, "StageInitializer file '{}' for parameter '{}' does not exist", file, name);
		}
		consumer.accept(file);
	}

	/**
	 * The value is passed raw, without expression evaluation or path resolution.
	 */
	private void withStringParameterDo(String name, String defaultValue, Consumer<String> consumer) {
		String value = context.getInitParameter(StageInitializer.CONTEXT_PARAM_PREFIX + name);
		if (StringTools.isEmpty(value)) {
			value = defaultValue;
		}
		if (StringTools.isEmpty(value)) {
			return;
		}
		consumer.accept(value);
	}

}
