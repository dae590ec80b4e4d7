/*
 * Abstract mailet that runs its lifecycle through functors supplied by subclasses. Init runs the
 * base init, picks a monitor and then performs the init functor. Each service call tags the mail
 * with a sequential request id and performs the service functor inside a license automation
 * session, with the monitor attached. Failures go to the error functor or are rethrown as
 * MessagingException, and destroy resets the monitor and performs the destroy functor. Functors
 * get their inputs from an args map keyed by ARG_MAIL, ARG_MAILET and ARG_EXCEPTION, and the
 * directory getters delegate to the global MailetEnvironment.
 */
package de.obvara.mailet.common;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;

import javax.mail.MessagingException;

import org.apache.mailet.Mail;
import org.apache.mailet.MailetConfig;

/**
 * A base mailet based on Functors.
 * 
 */
abstract public class FunctorMailet extends CommonMailet implements
		IFileEnvironment {

	/**
	 * License property name passed to startAutomation once per serviced mail.
	 */
	public static final String LICPROP_ACCOUNT_AUTOMATION_API = "account_automation_api";

	/**
	 * Keys under which the mailet, the mail and the exception are put into functor args;
	 * MailetTools reads the first two back.
	 */
	public static final String ARG_MAILET = "_mailet";
	public static final String ARG_MAIL = "_mail";
	protected static final String ARG_EXCEPTION = "_exception";

	public static final String INITPARAM_MONITOR = "monitor";
	/**
	 * Mail attribute that holds the per-mailet sequence number set in service.
	 */
	public static final String ATTR_REQUESTID = "de.obvara.mailet.requestid";

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Guards counter so that concurrent service calls get distinct ids.
	 */
	private Object lock = new Object();

	/**
	 * Next request id: the first mail gets "0", the second "1", and so on.
	 */
	private int counter = 0;

	/**
	 * Assigned in basicInit, so init has to run before service uses it.
	 */
	private IMonitor monitor;

	private AttributeMap attributes = new AttributeMap();

	/**
	 * @throws MessagingException
	 */
	protected void basicInit(MailetConfig config) throws MessagingException {
		// use the configured monitor, or the default monitor id if none is
		// configured
		String sMonitor = config.getInitParameter(INITPARAM_MONITOR);
		// An absent or empty "monitor" init parameter falls back to getDefaultMonitorId, which is
		// the mailet name unless a subclass overrides it.
		if (StringTools.isEmpty(sMonitor)) {
			monitor = MonitorTools.getMonitor(getDefaultMonitorId());
		} else {
			monitor = MonitorTools.getMonitor(sMonitor);
		}
	}

	/**
	 * Deliver a single mail that has been received by the servers mail
	 * transport.
	 * 
	 * The framework handles the instrumentation (logging, license management,
	 * error handling) around the complete call.
	 */
	final protected void basicService(Mail mail) throws MessagingException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "enter basicService");
		}
		// Attached before the try so that the detach in finally balances it on both success and
		// failure.
		monitor.attach();
		// Declared outside the try so that finally can still stop automation and release args when
		// an early step throws; they may then still be null.
		Object automation = null;
		IArgs args = null;
		IFunctorCall call = null;
		try {
			automation = LicenseEnvironment.get().startAutomation(
					LICPROP_ACCOUNT_AUTOMATION_API);
			Trace.get().sample(Level.DEBUG, "service create arguments");
			args = createArgs(mail);
			call = createFunctorCall(args);
			IFunctor functor = getServiceFunctor();
			Trace.get().sample(Level.INFO, "service perform call");
			// With no service functor the mail passes through and no call is made.
			if (functor != null)
				perform(functor, call);
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "leave basicService");
			}
		} catch (Exception e) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "handle error in basicService");
			}
			handleError(mail, e);
		} finally {
			// stop automation mode
			LicenseEnvironment.get().stopAutomation(automation);
			monitor.detach();
			// Runs last, after detach, and gets null args if createArgs failed.
			release(mail, args);
		}
	}

	protected IArgs createArgs(Mail mail) throws MessagingException {
		Args args = Args.create();
		// Init and destroy pass null, so their args carry only the mailet.
		if (mail != null)
			args.put(ARG_MAIL, mail);
		args.put(ARG_MAILET, this);
		return args;
	}

	protected IFunctorCall createFunctorCall(IArgs args) {
		return new FunctorCall(new Object(), args);
	}

	/**
	 * Return the default monitor id to be used.
	 * 
	 * <p>
	 * The default implementation returns the {@link #getMailetName() mailet
	 * name}.
	 * </p>
	 * 
	 * @return The default monitor id.
	 */
	protected String getDefaultMonitorId() {
		StringBuilder sb = new StringBuilder();
		sb.append(getMailetName());
		return sb.toString();
	}

	@Override
	public void destroy() {
		super.destroy();
		// Guards against a destroy that runs without init having set the monitor.
		if (monitor != null) {
			monitor.reset();
		}
		IFunctor functor = getDestroyFunctor();
		if (functor != null) {
			try {
				// Only MessagingException is caught and logged here; perform turns functor
				// failures into that type, so those do not stop destroy.
				perform(functor, createFunctorCall(createArgs(null)));
			} catch (MessagingException e) {
				log("error destroying servlet", e);
			}
		}
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public File getBaseDir() {
		return MailetEnvironment.get().getFileEnvironment().getBaseDir();
	}

	abstract protected IFunctor getDestroyFunctor();

	abstract protected IFunctor getErrorFunctor();

	abstract protected IFunctor getInitFunctor();

	@Override
	public File getProfileDir() {
		return MailetEnvironment.get().getFileEnvironment().getProfileDir();
	}

	abstract protected IFunctor getServiceFunctor();

	@Override
	public File getTempDir() {
		return MailetEnvironment.get().getFileEnvironment().getTempDir();
	}

	@Override
	public File getWorkingDir() {
		return MailetEnvironment.get().getFileEnvironment().getWorkingDir();
	}

	protected void handleError(Mail mail, Exception e) throws MessagingException {
		IFunctor functor = getErrorFunctor();
		// With no error functor the exception is logged at WARN and rethrown: a MessagingException
		// as it is, anything else wrapped with its message.
		if (functor == null) {
			Log.log(Level.WARN, "error handling request", e);
			if (e instanceof MessagingException) {
				throw (MessagingException) e;
			}
			throw new MessagingException(e.getMessage(), e);
		}
		// Builds args directly, not through createArgs, so subclass overrides of createArgs do not
		// shape the error call.
		Args args = Args.create();
		args.put(ARG_MAILET, this);
		args.put(ARG_MAIL, mail);
		args.put(ARG_EXCEPTION, e);
		perform(functor, createFunctorCall(args));
	}

	/**
	 * Init the mailet. This triggers the configured init functor.
	 */
	@Override
	final public void init(MailetConfig config) throws MessagingException {
		// The order matters: base init first, then basicInit so the monitor exists, and only then
		// the init functor.
		super.init(config);
		basicInit(config);
		IFunctor functor = getInitFunctor();
		if (functor != null)
			perform(functor, createFunctorCall(createArgs(null)));
	}

	protected Object perform(IFunctor functor, IFunctorCall call)
			throws MessagingException {
		try {
			return functor.perform(call);
		} catch (FunctorException fe) {
			// Unwraps one level. A cause that is a MessagingException is rethrown unchanged, and
			// an IOException cause becomes a MessagingException with its message. An Error cause
			// is wrapped in a RuntimeException first, since MessagingException takes only an
			// Exception.
			Throwable x = fe.getCause() == null ? fe : fe.getCause();
			if (x instanceof MessagingException) {
				throw (MessagingException) x;
			} else if (x instanceof Exception) {
				throw new MessagingException(x.getMessage(), (Exception) x);
			} else {
				throw new MessagingException(x.getMessage(), new RuntimeException(x));
			}
		}
	}

	/**
	 * Hook called once per mail from the finally block; the default does nothing.
	 */
	protected void release(Mail mail, IArgs args) {
		// subclasses may release some dynamic resources
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Deliver a single mail that has been received by the servers mail
	 * transport.
	 * 
	 * The framework inits request specific information and calls
	 * {@link #basicService(Mail)}.
	 */
	public void service(Mail mail) throws MessagingException {
		// Only the id assignment holds the lock; basicService runs outside it, so service calls
		// may overlap.
		synchronized (lock) {
			mail.setAttribute(ATTR_REQUESTID, String.valueOf(counter++));
		}
		basicService(mail);
	}

	/**
	 * Stored in this mailet's own AttributeMap, separate from the attributes on each Mail.
	 */
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
