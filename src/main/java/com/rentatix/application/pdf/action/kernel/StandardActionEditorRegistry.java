/*
 * Registry of IActionEditors keyed by their action type. Editors arrive either through
 * registerActionEditor or from actioneditor elements of the actioneditors extension point. Those
 * elements are installed through InstrumentTools.installExtensions before every getActionEditors
 * and lookupActionEditor call. A later editor with the same action type replaces the earlier one
 * in the map.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.pdf.cos.COSName;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.Map;

public class StandardActionEditorRegistry implements IActionEditorRegistry {
	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_ACTIONEDITOR = "actioneditor";

	public static final String XP_ACTIONEDITORS = "com.rentatix.application.pdf.actioneditors";

	private Map actionEditors = new HashMap();

	/**
	 * Each actioneditor element is turned into an editor object via ElementTools, using the
	 * extension's provider, and is then registered. If creation fails, the error is logged as
	 * severe and that element is skipped. Elements with other names go to the superclass.
	 */
	private IExtensionPointHandler installActionEditor = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(final IExtension extension,
				final IElement element) {
			if (XE_ACTIONEDITOR.equals(element.getName())) {
				try {
					IActionEditor editor = (IActionEditor) ElementTools
							.createObject(element, IActionEditor.class,
									extension.getProvider(), Args.create());
					StandardActionEditorRegistry.this
							.registerActionEditor(editor);
				} catch (ObjectCreationException e) {
					log(StandardActionEditorRegistry.Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}
	};

	@Override
	public IActionEditor[] getActionEditors() {
		// Installs contributions before reading. If the instrument registry fails, a warning is
		// logged and the editors already in the map are returned.
		registerExtensions();
		return (IActionEditor[]) actionEditors.values().toArray(
				new IActionEditor[actionEditors.size()]);
	}

	@Override
	public IActionEditor lookupActionEditor(final COSName actionType) {
		registerExtensions();
		// Returns null when no editor is registered for the type.
		return (IActionEditor) actionEditors.get(actionType);
	}

	@Override
	public void registerActionEditor(final IActionEditor actionEditor) {
		// Keyed by getActionType, so a second editor for the same type replaces the first.
		actionEditors.put(actionEditor.getActionType(), actionEditor);
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_ACTIONEDITORS, installActionEditor);
		} catch (InstrumentRegistryException e) {
			Log.log(Level.WARN,
					"error registering extension point 'com.rentatix.application.pdf.actioneditors'");
		}
	}
}
