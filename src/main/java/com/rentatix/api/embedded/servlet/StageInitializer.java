/*
 * Servlet context listener that, on startup, adds jars and directories to the web application's
 * class loader and then hands off to StageDeferredInitializer to launch the stage.
 * extendClassLoader finds an addURL(URL) method in the loader's class hierarchy. It then picks the
 * base directory from a list of expanded path templates and adds the URLs built from the classpath
 * and scan parameters. That base directory and the web root are passed to the deferred
 * initializer, which is shut down again when the context is destroyed.
 */
package com.rentatix.api.embedded.servlet;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.PropertiesResolver;
import de.obvara.tools.expression.SystemResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ClassLoaderTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StageInitializer implements ServletContextListener {

	/**
	 * Set by extendClassLoader to the first candidate path that exists, then passed to the
	 * deferred initializer.
	 */
	private File baseDir;

	private File docBaseDir;

	/**
	 * Prefix for every init parameter read here and by StageDeferredInitializer, e.g.
	 * "de.obvara.claptz.basedir".
	 */
	public static String CONTEXT_PARAM_PREFIX = "de.obvara.claptz.";
	/**
	 * Used by expand(); exception swallowing is turned off so a failing template throws and is
	 * skipped.
	 */
	private TaggedStringEvaluator templateEvaluator;

	private static final ILogger Log = LogTools.getLogger("");

	private StageDeferredInitializer deferredInitializer;

	/**
	 * Candidates tried in order: an environment variable, then a system property, then a relative
	 * directory name resolved against the web root.
	 */
	private static String DEFAULT_BASEDIR = "${system.getenv.SIGNLIVE_HOME};${properties.SIGNLIVE_HOME};SignLive";
	private static String DEFAULT_CLASSPATH = "";
	private static String DEFAULT_CLASSPATH_SCAN = "lib";
	/**
	 * Jar names left out of the lib scan.
	 */
	private static String DEFAULT_CLASSPATH_SCAN_EXCLUDE = "servlet-api.jar;javax.servlet-api-3.1.0.jar";

	public StageInitializer() {
		super();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (deferredInitializer != null) {
			deferredInitializer.shutdown();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			IStringEvaluator evaluator = createExpressionEvaluator();
			TaggedStringEvaluator result = TaggedStringEvaluator.decorate(evaluator);
			this.templateEvaluator = result;
			result.setSwallowExceptions(false);

			ServletContext servletContext = event.getServletContext();
			// setup the classpath
			extendClassLoader(Thread.currentThread().getContextClassLoader(), servletContext);

			deferredInitializer = new StageDeferredInitializer(servletContext);
			deferredInitializer.setBaseDir(getBaseDir());
			deferredInitializer.setDocBaseDir(getDocBaseDir());
			deferredInitializer.launch();
		} catch (Throwable e) {
			Log.log(Level.WARN, "StageInitializer can't launch Stage (" + e.getLocalizedMessage() + ")", e);
		}
	}

	/**
	 * Only system and properties namespaces here; the servlet context is not yet available to
	 * templates.
	 */
	protected IStringEvaluator createExpressionEvaluator() {
		MapResolver result = new MapResolver(true);
		result.put("system", new SystemResolver());
		result.put("properties", new PropertiesResolver());
		return result;
	}

	protected String expand(String template) throws EvaluationException {
		return (String) templateEvaluator.evaluate(template, Args.create());
	}

	/**
	 * Reflection gives access to the protected addURL method, and each URL from createURLs is
	 * added to the given loader.
	 */
	protected void extendClassLoader(ClassLoader loader, ServletContext servletContext) {
		try {
			Class<?> clazz = loader.getClass();
			for (;;) {
				Method method;
				Method addURL;

				// walk up the class hierarchy until a class declaring addURL(URL) is found
				try {
					addURL = clazz.getDeclaredMethod("addURL", new Class[] { URL.class });
				} catch (NoSuchMethodException e) {
					clazz = clazz.getSuperclass();
					// The search ends before ClassLoader itself; a loader without addURL makes the
					// whole method fail with "can't extend classloader".
					if (clazz == ClassLoader.class) {
						throw e;
					}
					continue;
				}
				addURL.setAccessible(true);

				// getRealPath returns null when the container can't map the root to a directory;
				// new File then throws, ending in the RuntimeException below.
				docBaseDir = new File(servletContext.getRealPath("/"));
				Log.log(Level.INFO, "StageInitializer docbase '" + docBaseDir + "'");

				// base dir reference in servlet context
				String value = servletContext.getInitParameter(getContextParamPrefix() + "basedir");
				if (StringTools.isEmpty(value)) {
					// default templates for base dir reference in servlet
					// context
					value = servletContext.getInitParameter("classpath-base");
				}
				if (StringTools.isEmpty(value)) {
					// default env variables for base dir
					value = DEFAULT_BASEDIR;
				}
				if (StringTools.isEmpty(value)) {
					// default docbase dir
					baseDir = docBaseDir;
				} else {
					// For "a;b;c", if a expands empty it is skipped, and if b resolves to an
					// existing path against the web root, the loop stops with baseDir = b.
					String[] split = value.split(";");
					for (String template : split) {
						try {
							String expand = expand(template);
							if (!StringTools.isEmpty(expand)) {
								baseDir = FileTools.resolvePath(getDocBaseDir(), expand);
								if (baseDir.exists()) {
									break;
								}
							}
						} catch (Exception e) {
							// log and continue with the next candidate
							Log.log(Level.WARN, "error expanding path '" + template + "'", e);
						}
					}
				}
				// If no candidate exists, baseDir keeps the last resolved one; if none expanded,
				// it keeps its earlier value.
				Log.log(Level.INFO, "StageInitializer basedir '" + baseDir + "'");

				String classpath = servletContext.getInitParameter(getContextParamPrefix() + "classpath");
				if (StringTools.isEmpty(classpath)) {
					classpath = DEFAULT_CLASSPATH;
				}
				Log.log(Level.INFO, "StageInitializer classpath '" + classpath + "'");
				String scan = servletContext.getInitParameter(getContextParamPrefix() + "classpath-scan");
				if (StringTools.isEmpty(scan)) {
					scan = DEFAULT_CLASSPATH_SCAN;
				}
				Log.log(Level.INFO, "StageInitializer classpath scan '" + scan + "'");
				String scanExclude = servletContext.getInitParameter(getContextParamPrefix() + "classpath-scan-exclude");
				if (StringTools.isEmpty(scanExclude)) {
					scanExclude = DEFAULT_CLASSPATH_SCAN_EXCLUDE;
				}
				Log.log(Level.INFO, "StageInitializer classpath scan exclude '" + scanExclude + "'");

				for (URL url : ClassLoaderTools.createURLs(baseDir, classpath, scan, scanExclude)) {
					method = addURL;
					method.invoke(loader, url);
				}
				// Exits the search loop once all URLs are added.
				return;
			}
		} catch (Exception e) {
			throw new RuntimeException("can't extend classloader", e);
		}
	}

	public File getBaseDir() {
		return baseDir;
	}

	public String getContextParamPrefix() {
		return CONTEXT_PARAM_PREFIX;
	}

	public File getDocBaseDir() {
		return docBaseDir;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public void setDocBaseDir(File docBaseDir) {
		this.docBaseDir = docBaseDir;
	}

}
