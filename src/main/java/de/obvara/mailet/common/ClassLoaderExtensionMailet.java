package de.obvara.mailet.common;

import de.obvara.tools.reflect.ClassLoaderTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import javax.mail.MessagingException;

import org.apache.mailet.Mail;
import org.apache.mailet.MailetConfig;
import org.apache.mailet.base.GenericMailet;

/**
 * Extend the classpath of the application classloader to access additional
 * libraries.
 *
 */
public class ClassLoaderExtensionMailet extends GenericMailet {

	/**
	 * Adds URLs to the given loader by reflectively calling addURL, declared by the loader's class
	 * or the nearest superclass that declares it.
	 */
	protected void extendClassLoader(ClassLoader baseClassLoader, MailetConfig config) {
		try {
			Method addUrlMethod = null;
			for (Class<?> clazz = baseClassLoader.getClass(); addUrlMethod == null; clazz = clazz.getSuperclass()) {
				try {
					addUrlMethod = clazz.getDeclaredMethod("addURL", new Class[] { URL.class });
				} catch (NoSuchMethodException e) {
					// no class up to Object declares it
					if (clazz.getSuperclass() == null) {
						throw e;
					}
				}
			}
			addUrlMethod.setAccessible(true);
			String baseString = config.getInitParameter("classpath-base");
			String classPathString = config.getInitParameter("classpath");
			String classPathPattern = config.getInitParameter("classpath-scan");
			String ignorePattern = config
					.getInitParameter("classpath-scan-exclude");
			File baseFile = null;
			// With no classpath-base parameter, paths are resolved against the environment's base
			// directory.
			if (StringTools.isEmpty(baseString)) {
				baseFile = MailetEnvironment.get().getFileEnvironment()
						.getBaseDir();
			} else {
				baseFile = new File(baseString);
			}
			for (URL url : ClassLoaderTools.createURLs(baseFile,
					classPathString, classPathPattern, ignorePattern)) {
				addUrlMethod.invoke(baseClassLoader, new Object[] { url });
			}
		} catch (Exception e) {
			// Any failure, including a loader without addURL, aborts initialization.
			throw new RuntimeException("can't extend classloader", e);
		}
	}

	@Override
	public void init() throws MessagingException {
		MailetConfig mailetConfig = getMailetConfig();
		ClassLoader baseClassLoader = Thread.currentThread()
				.getContextClassLoader();
		extendClassLoader(baseClassLoader, mailetConfig);
	}

	@Override
	public void service(Mail mail) throws MessagingException {
		// nothing to do
	}

}
