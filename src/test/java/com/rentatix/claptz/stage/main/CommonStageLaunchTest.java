/*
 * Writes an instrument descriptor that declares two Probe beans into a temporary directory. It
 * then launches the stage headless with that directory on the instrument search path and inspects
 * the bean container. The unconditional bean must be installed, started and given its label
 * property. The bean conditioned on not headless must be absent. Shutting down must stop the
 * remaining bean.
 */
package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.bean.BeanContainer;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Launches the stage headless through the ContainerBuilder with an instrument that declares a
 * bean, and checks the bean was installed and set going.
 */
class CommonStageLaunchTest {

	/**
	 * The declared bean: a container lifecycle component.
	 */
	@BeanComponent(role = "container.lifecycle")
	public static class Probe {
		/**
		 * Set only by the PostConstruct method, so true shows that the container ran that callback
		 * on creation.
		 */
		boolean installed;
		String label;
		/**
		 * Set by start and cleared by stop; the test expects the container to call them on launch
		 * and on shutdown.
		 */
		boolean started;

		@PostConstruct
		public void install() {
			installed = true;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void start() {
			started = true;
		}

		public void stop() {
			started = false;
		}
	}

	@Test
	void headlessLaunchInstallsDeclaredBean(@TempDir Path dir) throws Exception {
		Path instrument = Files.createDirectories(dir.resolve("instruments/test.probe"));
		// The first object sets label through a property element. The second carries
		// if='!headless', so a headless launch must not create it.
		Files.writeString(instrument.resolve("instrument.xml"),
				"<instrument id='test.probe'><extension point='de.obvara.claptz.beans'>"
						+ "<object bean-id='probe' class='" + Probe.class.getName() + "'>"
						+ "<property name='label' value='declared'/></object>"
						+ "<object bean-id='windowOnly' class='" + Probe.class.getName() + "' if='!headless'/>"
						+ "</extension></instrument>");
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.addInstrumentSearchPath(dir.resolve("instruments").toString());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			Probe probe = BeanContainer.get().lookupBean("probe", Probe.class);
			assertNotNull(probe);
			assertTrue(probe.installed);
			assertTrue(probe.started);
			assertEquals("declared", probe.label);
			assertEquals(null, BeanContainer.get().lookupBean("windowOnly", Probe.class));
			assertEquals("Security", Stage.get().getName());
			// The shutdown inside the try lets the test check the stop. The finally block calls
			// shutdown again, so the stage is also closed when an earlier assert fails.
			builder.shutdown();
			assertFalse(probe.started);
		} finally {
			builder.shutdown();
		}
	}

}
