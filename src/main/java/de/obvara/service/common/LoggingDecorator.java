package de.obvara.service.common;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.ServiceContainerDecoratedService;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.ArgTools;

/**
 * Decorator writing a line for each request, its end and its failure to the service log and to a
 * log file: the "logFile" init argument of the service or
 * {@code <profile>/logs/<container>.log}.
 */
public class LoggingDecorator extends ServiceContainerDecoratedService {

	private File fileHandlerFile;

	private FileHandler fileHandler;

	public LoggingDecorator(ServiceContainerService containerService, IService decorated) {
		super(containerService, decorated);
	}

	/**
	 * Closes the log file (and its lock); the next request opens it again.
	 */
	@Override
	public synchronized void destroy() throws ServiceException {
		if (fileHandler != null) {
			fileHandler.close();
			fileHandler = null;
			fileHandlerFile = null;
		}
		super.destroy();
	}

	protected File createLogFile() {
		String path = ArgTools.getString(getServiceContainerService().getInitArgs(), "logFile", null); //$NON-NLS-1$
		if (path != null) {
			return new File(path);
		}
		IServiceContainerContext context = getServiceContainerService().getServiceContainerContext();
		String name = context == null || context.getServiceContainerContainer() == null ? "services" //$NON-NLS-1$
				: context.getServiceContainerContainer().getId();
		return new File(new File(FileEnvironment.get().getProfileDir(), "logs"), name + ".log"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The log file written, null before the first request or if it can't be opened.
	 */
	public synchronized File getFileHandlerFile() {
		return fileHandlerFile;
	}

	@Override
	protected void invokeBefore(IServiceRequest request, IServiceResponse response)
			throws ServiceBreakException, ServiceException {
		log(Level.INFO, "request " + request.getName() + " to " + getId()); //$NON-NLS-1$ //$NON-NLS-2$
		super.invokeBefore(request, response);
	}

	@Override
	protected void invokeAfter(IServiceRequest request, IServiceResponse response) throws ServiceException {
		super.invokeAfter(request, response);
		log(Level.INFO, "request " + request.getName() + " done"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void invokeError(IServiceRequest request, IServiceResponse response, Exception e) {
		log(Level.WARNING, "request " + request.getName() + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected synchronized void log(Level level, String message) {
		PACKAGE.Log.info("{}", message); //$NON-NLS-1$
		if (fileHandler == null && fileHandlerFile == null) {
			File file = createLogFile();
			try {
				file.getAbsoluteFile().getParentFile().mkdirs();
				fileHandler = new FileHandler(file.getAbsolutePath(), true);
				fileHandler.setFormatter(new SimpleFormatter());
				fileHandlerFile = file;
			} catch (IOException | RuntimeException e) {
				PACKAGE.Log.warn("can't open log file {}: {}", file, e.getMessage()); //$NON-NLS-1$
				return;
			}
		}
		if (fileHandler != null) {
			fileHandler.publish(new LogRecord(level, message));
			fileHandler.flush();
		}
	}
}
