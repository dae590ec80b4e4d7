/*
 * Builds and opens the settings dialog used as the preferences dialog, from the factories of
 * PreferencesPageOutlet or from the caller. Each created page gets its own child context of one
 * shared SettingsContext. A page goes into the PreferenceManager tree under its parent's node when
 * that node was added earlier, otherwise at the root. Everything runs synchronously through
 * Toolkit.invokeNow, and the dialog's return code leaves the lambda through a one-element array.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.common.settings.swt.SettingsDialog;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preferences dialog, with all declared pages or a chosen few.
 */
public class PreferencesTools {

	/**
	 * Open the preferences dialog with all declared pages, showing <code>selectedId</code> first;
	 * the dialog's return code.
	 */
	public static int openPreferences(Shell shell, String selectedId) {
		List<IPreferencesPageFactory> factories = PreferencesPageOutlet.get().getPreferencesPageFactories();
		return openPreferences(shell, selectedId, factories.toArray(new IPreferencesPageFactory[0]));
	}

	/**
	 * Open the preferences dialog with the pages of <code>factories</code> (<code>null</code>
	 * entries are passed over), showing <code>selectedId</code> first; the dialog's return code.
	 */
	public static int openPreferences(Shell shell, String selectedId, IPreferencesPageFactory[] factories) {
		// In silent mode no dialog is shown and the call reports CANCEL.
		if (Toolkit.get().isSilent()) {
			return Window.CANCEL;
		}
		// A lambda cannot assign a local variable, so the result travels in this array; it stays
		// CANCEL unless the dialog opens.
		int[] result = { Window.CANCEL };
		Toolkit.get().invokeNow(() -> {
			SettingsContext context = new SettingsContext(null, null);
			Shell parent = shell == null ? SWTStageTools.getParentShellOrDefault() : shell;
			SettingsDialog dialog = new SettingsDialog(parent, context, null);
			PreferenceManager manager = dialog.getPreferenceManager();
			Map<String, PreferenceNode> nodes = new HashMap<>();
			for (IPreferencesPageFactory factory : factories) {
				if (factory == null) {
					continue;
				}
				try {
					Object page = factory.createPage();
					// Only CommonPropertiesPage instances can be shown; any other object a factory
					// returns is skipped without a log entry.
					if (!(page instanceof CommonPropertiesPage)) {
						continue;
					}
					CommonPropertiesPage<?> preferencesPage = (CommonPropertiesPage<?>) page;
					if (factory.getLabel() != null) {
						preferencesPage.setLabel(factory.getLabel());
					}
					preferencesPage.setSettingsContext(context.createChildContext(null, null));
					if (preferencesPage.getTitle() == null) {
						preferencesPage.setTitle(preferencesPage.getLabel());
					}
					context.addPage(page);
					PreferenceNode node = new PreferenceNode(factory.getId(), preferencesPage.getPreferencePage());
					// A parent is found only if its factory came earlier in the array; a child
					// listed before its parent, or a parent that failed to build, ends up at the
					// root.
					PreferenceNode parentNode = factory.getParentId() == null ? null : nodes.get(factory.getParentId());
					if (parentNode == null) {
						manager.addToRoot(node);
					} else {
						parentNode.add(node);
					}
					// Registering the id makes this node available as a parent for later
					// factories; a duplicate id replaces the earlier map entry.
					nodes.put(factory.getId(), node);
				} catch (Exception | LinkageError e) {
					PACKAGE.Log.log(Level.WARN, "preferences page '{}' not created: {}", factory.getId(), //$NON-NLS-1$
							e.toString());
				}
			}
			if (selectedId != null && !selectedId.isEmpty()) {
				dialog.setSelectedNode(selectedId);
			} else {
				// Without a selection, the first node in pre-order (the first root page) is shown.
				List<IPreferenceNode> all = manager.getElements(PreferenceManager.PRE_ORDER);
				if (!all.isEmpty()) {
					dialog.setSelectedNode(all.get(0).getId());
				}
			}
			result[0] = dialog.open();
		});
		return result[0];
	}

	private PreferencesTools() {
		super();
	}

}
