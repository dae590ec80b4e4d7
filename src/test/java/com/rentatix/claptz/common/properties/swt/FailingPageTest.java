package com.rentatix.claptz.common.properties.swt;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A preferences page that fails while building its controls says why in the dialog and
 * leaves the dialog usable: it can be left and OK passes it by.
 */
class FailingPageTest {

	@Test
	void failingPageShowsWhyAndDoesNotBlockTheDialog() {
		// Without a display the test is skipped rather than failed.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Shell shell = new Shell(Display.getDefault());
		try {
			CommonPropertiesPage<Object> failing = new CommonPropertiesPage<Object>("failing") { //$NON-NLS-1$
				@Override
				protected void createControl(Composite parent) {
					// The control is set before the throw, so the adapter has a control to show
					// the error in.
					setControl(new Composite(parent, SWT.NONE));
					throw new IllegalStateException("no node"); //$NON-NLS-1$
				}

				@Override
				protected boolean pageCommit() {
					// Because commit throws, a true performOk shows that OK skipped the page that
					// failed to build.
					throw new IllegalStateException("committed a page that was never built"); //$NON-NLS-1$
				}
			};
			CommonPropertiesPage.Adapter adapter = failing.getPreferencePage();
			adapter.createControl(shell);
			assertNotNull(adapter.getControl());
			assertTrue(String.valueOf(adapter.getErrorMessage()).contains("no node")); //$NON-NLS-1$
			// Showing and leaving the failed page must not throw or hold the dialog on it.
			adapter.setVisible(true);
			adapter.setVisible(false);
			assertTrue(adapter.performOk());
		} finally {
			shell.dispose();
		}
	}
}
