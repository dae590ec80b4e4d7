/*
 * Launches the common stage headless, then configures a ULS servlet container with an HTTP
 * listener on a free port and a CodeExitServlet at the root whose JavaScript method yields one.
 * Once the first GET answers one, the test builds a ServletContainerPropertiesPage for the holder,
 * takes the CodeExit from its CodeExitPage child, sets its source to yield two, and expects the
 * next GET to answer two without a restart. The holder is stopped before the stage is shut down.
 */
package com.rentatix.uls.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.uls.kernel.ULSServletContainerHolder;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.macro.ui.swt.CodeExitPage;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Code exit editor: Services > Configure of a ULS container reaches the code exit of
 * its service, and an edit of it answers the next request.
 */
class ServletContainerCodeExitTest {

	@Test
	void serviceCodeExitIsReachedAndItsEditUsed(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		int port;
		// Port 0 yields a free port; the socket closes before the listener binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ULSServletContainerHolder holder = new ULSServletContainerHolder();
		holder.configure(ElementTools.parseElement("<container id='t' workingDir='uls/t'>" //$NON-NLS-1$
				+ "<listener class='de.obvara.uls.http.HttpListener' port='" + port + "'/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<services path='ROOT' name='echo'><service name='echo' class='com.rentatix.api.http.CodeExitServlet'>" //$NON-NLS-1$
				+ "<method><perform type='JavaScript'><source>'one';</source></perform></method></service></services></container>")); //$NON-NLS-1$
		holder.start();
		try {
			assertEquals("one", get(port)); //$NON-NLS-1$
			ServletContainerPropertiesPage page = new ServletContainerPropertiesPage();
			// The SettingsContext binds the page to the running holder under id t, the same id as
			// the container element, so the child pages expose that container's live code exit.
			page.setSettingsContext(new SettingsContext(holder, "t")); //$NON-NLS-1$
			CodeExitPage exitPage = (CodeExitPage) page.getChildContext().getPages().stream()
					.filter(p -> p instanceof CodeExitPage).findFirst().orElseThrow();
			CodeExit exit = exitPage.getObject();
			// Only the source is changed here; the next request must already run the new script.
			exit.setSource("'two';"); //$NON-NLS-1$
			assertEquals("two", get(port)); //$NON-NLS-1$
		} finally {
			holder.stop();
			builder.shutdown();
		}
	}

	private static String get(int port) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream()) { //$NON-NLS-1$ //$NON-NLS-2$
			// The body is read in full as UTF-8 and trimmed, so a trailing newline after the
			// script's value does not fail the comparison.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
