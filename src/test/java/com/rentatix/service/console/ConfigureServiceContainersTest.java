/*
 * Launches the common stage headless, then configures and starts a ULS service container with an
 * HTTP listener on a free port and a monitor service whose folder declaration points at a path
 * that does not exist, so the first request answers 500. The test then finds that same service
 * object through the settings pages of ConfigureServiceContainers, redeclares its folder as a
 * newly created directory and expects 200, which shows that the page reaches the live service. The
 * finally block stops the container, unregisters it from the registry and shuts down the stage, in
 * that order.
 */
package com.rentatix.service.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.service.common.CommonService;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.macro.ui.swt.DeclarationSupportPage;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Declaration editor: Services > Configure service containers reaches the
 * declarations of a service container's service, and an edit of them answers the next request.
 */
class ConfigureServiceContainersTest {

	@Test
	void serviceDeclarationIsReachedAndItsEditUsed(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// The stage must launch with result 0 before the container and the settings pages are
		// built.
		assertEquals(0, builder.launch());
		int port;
		// Binding port 0 yields a free port, which is released when the socket closes and then
		// given to the listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ULSServiceContainer container = new ULSServiceContainer();
		container.configure(ElementTools.parseElement("<container id='http'>" //$NON-NLS-1$
				+ "<listener class='de.obvara.uls.http.HttpListener' port='" + port + "'/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<service id='monitor' factory='de.obvara.security.service.certificate.MonitorCertificatesServiceFactory'>" //$NON-NLS-1$
				+ "<declarations><arg name='folder' value='" + dir.resolve("missing") + "'/></declarations>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</service></container>")); //$NON-NLS-1$
		container.start();
		try {
			assertEquals(500, get(port));
			// Of the settings pages, only DeclarationSupportPage objects that are a CommonService
			// with id monitor match; orElseThrow fails the test if none does.
			CommonService service = (CommonService) new ConfigureServiceContainers().createSettingsContext().getPages()
					.stream().filter(p -> p instanceof DeclarationSupportPage)
					.map(p -> ((DeclarationSupportPage) p).getObject()).filter(o -> o instanceof CommonService)
					.filter(o -> "monitor".equals(((CommonService) o).getId())).findFirst().orElseThrow(); //$NON-NLS-1$
			service.declare("folder", Files.createDirectories(dir.resolve("certs")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(200, get(port));
		} finally {
			container.stop();
			// Unregistering removes the container from the shared ServiceContainerRegistry, which
			// is kept beyond this test.
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
			builder.shutdown();
		}
	}

	private static int get(int port) throws Exception {
		return ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/monitor").openConnection()) //$NON-NLS-1$ //$NON-NLS-2$
				.getResponseCode();
	}
}
