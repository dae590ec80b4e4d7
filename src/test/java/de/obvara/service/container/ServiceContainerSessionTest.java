package de.obvara.service.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Requests reach a service through the session decorator: a session is created on request, kept
 * across requests, and an unknown session is refused.
 */
public class ServiceContainerSessionTest {

	/** Counts the requests made in the request's session. */
	public static class CountingService extends CommonService {
		@Override
		public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
			IServiceContainerSession session = ((IServiceContainerServiceRequest) request).getServiceContainerSession();
			Integer count = (Integer) session.getAttribute("count");
			// The first request in a session finds no attribute and counts 1.
			count = count == null ? 1 : count + 1;
			session.setAttribute("count", count);
			response.setValue(count);
		}
	}

	static class TestContainer extends CommonServiceContainer {
		/**
		 * No connector is started, so requests go only through dispatch().
		 */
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
			// The _session argument with perform create and an id makes a new session under that
			// id.
			create.put("_session", Args.createNamed("perform", "create", "id", "s1"));
			// Creating returns the session itself without calling the service.
			Object created = container.dispatch("count", null, create, null);
			assertEquals("s1", ((IServiceContainerSession) created).getId());
			// 1, not 2: the create request was not counted by the service.
			assertEquals(1, container.dispatch("count", null, Args.createNamed("_session", "s1"), null));
			assertEquals(2, container.dispatch("count", null, Args.createNamed("_session", "s1"), null));
			// An unknown session id is refused, not created on the fly.
			assertThrows(ServiceException.class,
					() -> container.dispatch("count", null, Args.createNamed("_session", "s2"), null));
		} finally {
			container.stop();
			// Unregistered as well as stopped, so later tests find no container left in the
			// registry.
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
		}
	}
}
