package de.obvara.jnicallin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Job 30/31: a hosted context reads its settings from the "init" element of the host's
 * configuration (a missing attribute selects the default, an empty one none) and initializes
 * once.
 */
class CommonApplicationContextTest {

	@Test
	void initSettingsAndSingleInit() throws Exception {
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString("<config><context><init threadingStrategy=\"\" main=\"x.Y\">"
				+ "<arg>-a</arg><arg> b </arg></init></context></config>");
		assertEquals("", CommonApplicationContext.getConfigurationInitAttribute(parameters, "threadingStrategy"));
		assertEquals("x.Y", CommonApplicationContext.getConfigurationInitAttribute(parameters, "main"));
		assertNull(CommonApplicationContext.getConfigurationInitAttribute(parameters, "invocationStrategy"));
		assertArrayEquals(new String[] { "-a", "b" }, CommonApplicationContext.getConfigurationInitArgs(parameters));

		int[] inits = new int[1];
		CommonApplicationContext context = new CommonApplicationContext() {
			@Override
			protected void basicInit() throws JniCallinException {
				inits[0]++;
			}
		};
		context.init(parameters, getClass().getClassLoader());
		context.activate();
		context.initAcquire();
		assertEquals(1, inits[0]);
	}

}
