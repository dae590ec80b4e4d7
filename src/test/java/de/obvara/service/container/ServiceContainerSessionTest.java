/*
 * Tests a container subclass whose connector hooks do nothing, so requests reach the counting
 * service only through dispatch. The first dispatch carries a nested "_session" args object asking
 * to create session s1 and returns that session. Later dispatches name s1 by id, and the service
 * keeps its counter as a session attribute. The second test adds a LoggingDecorator writing to a
 * temporary file, stops the container and starts it again around the requests. Both tests stop the
 * container and unregister it from the registry in finally, so the shared registry does not keep
 * it after a failure.
 */
package de.obvara.service.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.service.common.LoggingDecorator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Requests reach a service through the session decorator: a session is created on request, kept
 * across requests, and an unknown session is refused. A logging decorator's file is released when
 * the container stops and written again after it starts.
 */
public class ServiceContainerSessionTest {

	/** Counts the requests made in the request's session. */
	public static class CountingService extends CommonService {
		@Override
		public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
			// The cast relies on the container passing its own request type; the session it
			// returns is where state survives between dispatches.
			IServiceContainerSession session = ((IServiceContainerServiceRequest) request).getServiceContainerSession();
			Integer count = (Integer) session.getAttribute("count");
			// A missing attribute marks the first counted request in this session: null becomes 1,
			// then 1 becomes 2, and so on.
			count = count == null ? 1 : count + 1;
			session.setAttribute("count", count);
			response.setValue(count);
		}
	}

	/**
	 * The empty connector hooks let start and stop run without opening any endpoint.
	 */
	static class TestContainer extends CommonServiceContainer {
		@Override
		protected void startConnector() {
		}

		@Override
		protected void stopConnector() {
		}
	}

	@Test
	public void sessions() throws Exception {
		TestContainer container = new TestContainer();
		try {
			ServiceContainerContext context = container.getOrCreateContext(CommonServiceContainer.DEFAULT_CONTEXT);
			context.addServiceContainerService(new ServiceContainerService(context, "count", new CountingService()));
			container.start();
			IArgs create = Args.create();
			create.put("_session", Args.createNamed("perform", "create", "id", "s1"));
			Object created = container.dispatch("count", null, create, null);
			assertEquals("s1", ((IServiceContainerSession) created).getId());
			// Creating s1 did not run the counter, so the first counted request returns 1 and the
			// next returns 2.
			assertEquals(1, container.dispatch("count", null, Args.createNamed("_session", "s1"), null));
			assertEquals(2, container.dispatch("count", null, Args.createNamed("_session", "s1"), null));
			// s2 was never created, so dispatch must refuse it with a ServiceException instead of
			// starting a new session.
			assertThrows(ServiceException.class,
					() -> container.dispatch("count", null, Args.createNamed("_session", "s2"), null));
		} finally {
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
		}
	}

	@Test
	public void logFileReleasedAtStop(@TempDir Path dir) throws Exception {
		TestContainer container = new TestContainer();
		Path log = dir.resolve("count.log");
		try {
			ServiceContainerContext context = container.getOrCreateContext(CommonServiceContainer.DEFAULT_CONTEXT);
			ServiceContainerService service = new ServiceContainerService(context, "count", new CountingService());
			// The decorator reads its target file from the service's init args, so the entry must
			// be in place before the decorator is added and the container started.
			service.getInitArgs().put("logFile", log.toString());
			service.addDecorator(LoggingDecorator.class);
			context.addServiceContainerService(service);
			container.start();
			IArgs create = Args.create();
			create.put("_session", Args.createNamed("perform", "create", "id", "s1"));
			container.dispatch("count", null, create, null);
			container.dispatch("count", "first", Args.createNamed("_session", "s1"), null);
			container.stop();
			// A lock file beside the log would show that the log was still held open after stop.
			assertFalse(Files.exists(dir.resolve("count.log.lck")));
			container.start();
			container.dispatch("count", "second", Args.createNamed("_session", "s1"), null);
			String text = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
			// Splitting with limit -1 keeps trailing empty parts, so the part count minus one
			// equals the number of "done" matches. For example, "a done b done" gives 3 parts and
			// 2 matches. The text is the failure message.
			assertEquals(2, text.split("done", -1).length - 1, text);
		} finally {
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
		}
	}
}
