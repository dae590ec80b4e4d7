/*
 * Provides the menu and keyboard actions of the attachments editor: open, save as, new, delete and
 * rename of embedded files. declareActions registers one ActionImpl per command id, and the popup
 * and shortcut declarations refer to the same ids. When an action fires, ActionImpl takes the
 * AttachmentsEditor from the call and checks its selection in isEnabled. In perform it dispatches
 * by id to the matching on-method, which casts each selected element to EmbeddedFile.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.instrument.attachments.EmbeddedFileTools;

import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

public class WDAttachmentsEditorContext extends CommonWidgetDefinitionsFactory {

	/**
	 * One action class serves all five commands. The id given at construction selects the
	 * behaviour, and the enclosing factory is passed as the action's owner.
	 */
	public class ActionImpl extends Action {
		public ActionImpl(String actionId) {
			super(actionId, WDAttachmentsEditorContext.this);
		}

		/**
		 * Open and save-as need at least one selected element and work without edit rights. New,
		 * delete and rename also need mayEdit(). New needs an empty selection and rename exactly
		 * one element, so with two files selected only open, save-as and delete are enabled.
		 * Unknown ids are disabled.
		 */
		public boolean isEnabled(IFunctorCall call) {
			AttachmentsEditor proc = (AttachmentsEditor) WidgetContributionTools.getProcessor(call);
			ISelection selection = proc.getSelection();
			String id = getId();
			if (id == null) {
				return false;
			}
			if (id.equals(CMD_OPEN)) {
				return selection.getSize() >= 1;
			} else if (id.equals(CMD_SAVEAS)) {
				return selection.getSize() >= 1;
			} else {
				// need edit mode for following
				if (proc.mayEdit()) {
					if (id.equals(CMD_NEWITEM)) {
						return selection.isEmpty();
					} else if (id.equals(CMD_DELETE)) {
						return selection.getSize() >= 1;
					} else if (id.equals(CMD_RENAME)) {
						return selection.getSize() == 1;
					}
				}
				return false;
			}
		}

		/**
		 * Dispatches by id to the matching on-method; a null or unknown id does nothing, and the
		 * result is null in every case.
		 */
		public Object perform(IFunctorCall call) {
			AttachmentsEditor proc = (AttachmentsEditor) WidgetContributionTools.getProcessor(call);
			ISelection selection = proc.getSelection();
			String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_OPEN)) {
				onOpen(proc, selection);
			} else if (id.equals(CMD_SAVEAS)) {
				onSaveAs(proc, selection);
			} else if (id.equals(CMD_NEWITEM)) {
				onNewItem(proc, selection);
			} else if (id.equals(CMD_DELETE)) {
				onDelete(proc, selection);
			} else if (id.equals(CMD_RENAME)) {
				onRename(proc, selection);
			}
			return null;
		}
	}

	/**
	 * Command ids; the same strings link the registered actions to their popup triggers and
	 * shortcuts.
	 */
	public static final String CMD_DELETE = "delete"; //$NON-NLS-1$

	public static final String CMD_NEWITEM = "newitem"; //$NON-NLS-1$

	public static final String CMD_OPEN = "open"; //$NON-NLS-1$

	public static final String CMD_SAVEAS = "saveAs"; //$NON-NLS-1$

	public static final String CMD_RENAME = "rename"; //$NON-NLS-1$

	private static final IMessageBundle Msg = com.rentatix.instrument.attachments.PACKAGE.Messages;

	/**
	 * Each command id is registered once, with its label taken from the attachments message
	 * bundle.
	 */
	protected void declareActions(IActionRegistry actionHandlerRegistry) {
		// focus
		//
		{
			ActionImpl action = new ActionImpl(CMD_OPEN);
			action.setLabel(Msg.getMessage("action.open.label")); //$NON-NLS-1$
			actionHandlerRegistry.registerAction(action);
		}
		{
			ActionImpl action = new ActionImpl(CMD_SAVEAS);
			action.setLabel(Msg.getMessage("action.saveas.label")); //$NON-NLS-1$
			actionHandlerRegistry.registerAction(action);
		}

		// edit stuff
		//
		{
			ActionImpl action = new ActionImpl(CMD_NEWITEM);
			action.setLabel(Msg.getMessage("action.newitem.label")); //$NON-NLS-1$
			actionHandlerRegistry.registerAction(action);
		}
		{
			ActionImpl action = new ActionImpl(CMD_DELETE);
			action.setLabel(Msg.getMessage("action.delete.label")); //$NON-NLS-1$
			actionHandlerRegistry.registerAction(action);
		}
		{
			ActionImpl action = new ActionImpl(CMD_RENAME);
			action.setLabel(Msg.getMessage("action.rename.label")); //$NON-NLS-1$
			actionHandlerRegistry.registerAction(action);
		}
	}

	/**
	 * Builds the popup inside a flat group "top". One separated group holds the commands that act
	 * on the selection, and a second holds the new-item command. Each startGroup must be matched
	 * by an endGroup.
	 */
	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// create menu contributions
		//
		builder.startGroup("top", "flat; separator"); //$NON-NLS-1$//$NON-NLS-2$
		{
			builder.startGroup(null, "flat; separator"); //$NON-NLS-1$
			{
				builder.createTrigger(CMD_OPEN);
				builder.createTrigger(CMD_SAVEAS);
				builder.createTrigger(CMD_RENAME);
				builder.createTrigger(CMD_DELETE);
			}
			builder.endGroup();
			builder.startGroup(null, "flat; separator"); //$NON-NLS-1$
			{
				builder.createTrigger(CMD_NEWITEM);
			}
			builder.endGroup();
		}
		builder.endGroup();
	}

	/**
	 * After the inherited shortcuts, Return is bound to open, Delete to delete and F2 to rename;
	 * save-as and new have no key.
	 */
	@Override
	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsShortcuts(builder);
		builder.createShortcut(CMD_OPEN, "Return"); //$NON-NLS-1$
		builder.createShortcut(CMD_DELETE, "Delete"); //$NON-NLS-1$
		builder.createShortcut(CMD_RENAME, "F2"); //$NON-NLS-1$
	}

	/**
	 * Returns null for a null or empty selection, otherwise the first element cast to PDDocument.
	 */
	protected PDDocument detectSelectionFolder(ISelection selection) {
		if (selection == null)
			return null;
		if (selection.isEmpty())
			return null;
		return (PDDocument) selection.getFirstElement();
	}

	/**
	 * Deletes every selected element through the editor, one at a time, in selection order.
	 */
	protected void onDelete(AttachmentsEditor proc, ISelection selection) {
		if (selection == null) {
			return;
		}
		for (Object element : selection.getElements()) {
			EmbeddedFile embeddedFile = (EmbeddedFile) element;
			proc.delete(embeddedFile);
		}
	}

	/**
	 * The selection is not used; the editor creates the new item itself.
	 */
	protected void onNewItem(AttachmentsEditor proc, ISelection selection) {
		proc.newItem();
	}

	/**
	 * Each selected file is opened separately from its file specification.
	 */
	protected void onOpen(AttachmentsEditor proc, ISelection selection) {
		if (selection == null) {
			return;
		}
		for (Object element : selection.getElements()) {
			EmbeddedFile embeddedFile = (EmbeddedFile) element;
			EmbeddedFileTools.openFile(embeddedFile.getFileSpecification());
		}
	}

	/**
	 * Only the first selected element gets a rename request, because the loop returns after it; an
	 * empty selection does nothing.
	 */
	protected void onRename(AttachmentsEditor proc, ISelection selection) {
		if (selection == null) {
			return;
		}
		for (Object element : selection.getElements()) {
			EmbeddedFile embeddedFile = (EmbeddedFile) element;
			proc.requestRename(embeddedFile);
			return;
		}
	}

	/**
	 * Passes the editor's document and all selected elements to the exporter wizard under the keys
	 * "document" and "attachments". A cancelled wizard ends silently, and any other
	 * FunctorException becomes a reported message.
	 */
	protected void onSaveAs(AttachmentsEditor proc, ISelection selection) {
		if (selection == null) {
			return;
		}
		IArgs args = Args.create();
		args.put("document", proc.getDocument()); //$NON-NLS-1$
		args.put("attachments", selection.getElements()); //$NON-NLS-1$
		try {
			WizardTools.processWizardFactoryId(AttachmentExporterWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ignore
		} catch (FunctorException e) {
			Reporter.get().reportMessage("File Attachment", "can not save files", 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Contributes only to AttachmentsEditor instances; the function id is not checked.
	 */
	protected boolean supports(Object element, Object functionId) {
		return element instanceof AttachmentsEditor;
	}

}
