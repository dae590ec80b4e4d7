/*
 * Checks that the SignLive API service keeps separate state for each container session. A
 * TestContainer with no connectors holds the service in its default context, and the container is
 * started only after the service is added. Two sessions, "a" and "b", are created through
 * dispatch. Only "a" is connected before its digest request, so the same request in "b" must fail
 * until "b" connects too. The finally block stops the container and removes it from the
 * process-wide registry.
 */
package de.obvara.security.service.signlive;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.ServiceContainerContext;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SignLive API service keeps one API per container session: a session that has
 * connected may digest a document, another session's API is still unconnected and refuses until it connects itself.
 */
class SignLiveAPIServiceSessionTest {

	/**
	 * Empty connector hooks let start and stop run with no listener, so calls reach the service
	 * only through dispatch.
	 */
	static class TestContainer extends CommonServiceContainer {
		@Override
		protected void startConnector() {
		}

		@Override
		protected void stopConnector() {
		}

		/**
		 * Exposes the protected getOrCreateContext for the default context, so the test can
		 * register a service before start.
		 */
		ServiceContainerContext defaultContext() {
			return getOrCreateContext(DEFAULT_CONTEXT);
		}
	}

	/**
	 * Changes and returns the same args object, so a request's args must not be shared between
	 * sessions.
	 */
	private static IArgs inSession(String id, IArgs args) {
		args.put("_session", id);
		return args;
	}

	/**
	 * Here the "_session" entry is a nested args with perform=create, so the call creates session
	 * id rather than running in it.
	 */
	private static IArgs create(String id) {
		return Args.createNamed("_session", Args.createNamed("perform", "create", "id", id));
	}

	@Test
	void oneApiPerSession(@TempDir Path dir) throws Exception {
		TestContainer container = new TestContainer();
		try {
			ServiceContainerContext context = container.defaultContext();
			IService service = (IService) new SignLiveAPIServiceFactory().createInstance(Args.create());
			context.addServiceContainerService(new ServiceContainerService(context, "signlive", service));
			container.start();
			// Both sessions exist before any action is sent; a null action with the create args
			// only sets up the session.
			container.dispatch("signlive", null, create("a"), null);
			container.dispatch("signlive", null, create("b"), null);
			Path doc = Files.writeString(dir.resolve("doc.txt"), "hello");

			container.dispatch("signlive", "connect", inSession("a", Args.create()), null);
			IArgs digestArgs = Args.create();
			digestArgs.put("document", new FileLocator(doc.toFile()));
			Object digest = container.dispatch("signlive", "digestDocument", inSession("a", digestArgs), null);
			assertTrue(String.valueOf(digest).contains("digest"), String.valueOf(digest));

			IArgs otherArgs = Args.create();
			otherArgs.put("document", new FileLocator(doc.toFile()));
			// Session "b" has its own API, which has not connected yet, so the digest is refused
			// even though "a" succeeded with the same file.
			assertThrows(ServiceException.class,
					() -> container.dispatch("signlive", "digestDocument", inSession("b", otherArgs), null));
			container.dispatch("signlive", "connect", inSession("b", Args.create()), null);
			assertTrue(String.valueOf(container.dispatch("signlive", "digestDocument", inSession("b", otherArgs), null))
					.contains("digest"));
		} finally {
			container.stop();
			// The container is removed from the registry so that it does not stay registered after
			// the test.
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
		}
	}
}
