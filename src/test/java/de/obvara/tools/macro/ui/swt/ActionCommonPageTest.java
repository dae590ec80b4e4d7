package de.obvara.tools.macro.ui.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.tools.action.Action;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The action page shows each action's own values, so committing it after another action was
 * shown keeps the action as it was.
 */
class ActionCommonPageTest {

	@Test
	void actionShownAfterAnotherKeepsItsValues() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Action open = new Action("open"); //$NON-NLS-1$
			open.setLabel("Open"); //$NON-NLS-1$
			open.setTip("Open a file"); //$NON-NLS-1$
			open.setDescription("Opens a file"); //$NON-NLS-1$
			Action save = new Action("save"); //$NON-NLS-1$
			save.setLabel("Save"); //$NON-NLS-1$
			Action close = new Action("close"); //$NON-NLS-1$

			ActionCommonPage page = new ActionCommonPage();
			page.createControl(shell);
			for (Action action : new Action[] { open, save, close }) {
				page.setSettingsContext(new SettingsContext(action, "action")); //$NON-NLS-1$
				page.updateView();
				assertTrue(page.performOk());
			}
			assertEquals("Open a file", open.getTip()); //$NON-NLS-1$
			assertEquals("Save", save.getLabel()); //$NON-NLS-1$
			assertEquals("Save", save.getTip()); //$NON-NLS-1$
			assertNull(save.getDescription());
			assertNull(close.getLabel());
			assertNull(close.getTip());
		} finally {
			shell.dispose();
		}
	}
}
