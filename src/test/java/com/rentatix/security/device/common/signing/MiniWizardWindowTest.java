package com.rentatix.security.device.common.signing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import java.lang.reflect.Proxy;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * While the mini window of a page is open (drawing a new signature field), the modal
 * wizard steps aside so the application window takes the mouse; it comes back when the window
 * closes.
 */
class MiniWizardWindowTest {

	@Test
	void modalWizardStepsAsideWhileOpen() {
		Shell window = new Shell(Display.getDefault());
		try {
			Shell wizardShell = new Shell(window, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
			Wizard wizard = new Wizard() {
				@Override
				public boolean performFinish() {
					return true;
				}
			};
			// The proxy answers only getShell and returns null for every other method; a method
			// with a primitive return type would then throw, so the page must need only the shell.
			wizard.setContainer((IWizardContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { IWizardContainer.class }, (proxy, method, args) -> "getShell".equals(method.getName())
							? wizardShell : null));
			CommonWizardPage<CommonWizard> page = new CommonWizardPage<CommonWizard>("position") {
			};
			page.setWizard(wizard);
			window.open();
			// Both shells are open first, so the wizard shell is known to be visible before the
			// mini window hides it.
			wizardShell.open();
			MiniWizardWindow mini = new MiniWizardWindow(new MiniWizardWindow.CommonWizardIntermediateAdapter(page));
			mini.open();
			assertFalse(wizardShell.isVisible());
			mini.close();
			assertTrue(wizardShell.isVisible());
		} finally {
			// Disposing the parent window also disposes the wizard shell, which is its child.
			window.dispose();
		}
	}
}
