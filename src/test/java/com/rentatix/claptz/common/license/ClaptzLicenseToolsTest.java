/*
 * Runs both command line licence checks with no licence installed and expects each to throw
 * CLIException. The automation check must also leave no automation ticket in the processor's data.
 */
package com.rentatix.claptz.common.license;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.ICLIProcessor;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Without a licence the command line licence checks refuse: no professional option, no
 * automation run.
 */
class ClaptzLicenseToolsTest {

	@Test
	void unlicensedCommandLineIsRefused() {
		assertThrows(CLIException.class, () -> ClaptzLicenseTools.cliCheckProfessional("export"));
		Map<String, Object> data = new HashMap<>();
		// Only the data map of this processor holds anything, and its stack is always empty. The
		// only place the automation check could leave a ticket is setData, which the final assert
		// reads through getData.
		ICLIProcessor processor = new ICLIProcessor() {
			@Override
			public void clearData() {
				data.clear();
			}

			@Override
			public Object getData(String key) {
				return data.get(key);
			}

			@Override
			public boolean isEmpty() {
				return true;
			}

			@Override
			public Object peek() {
				return null;
			}

			@Override
			public Object pop() {
				return null;
			}

			@Override
			public void push(Object object) {
				// no stack needed
			}

			@Override
			public void setData(String key, Object value) {
				data.put(key, value);
			}
		};
		assertThrows(CLIException.class, () -> ClaptzLicenseTools.cliStartAutomation(processor));
		assertNull(processor.getData(ClaptzLicenseTools.DATA_AUTOMATION_TICKET));
	}

}
