/*
 * Supplies the bookmark editor's commands (open, new item, delete, rename) as actions, popup-menu
 * entries and keyboard shortcuts. Each command shares one BookmarkAction class, which branches on
 * its id both to decide whether it is enabled and to run the matching on* handler. Both paths
 * fetch the BookmarksEditor behind the call and read its current selection. Registration in
 * declareActions must use the same CMD_* ids that the popup and shortcut declarations refer to.
 */
package com.rentatix.instrument.bookmarks;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.pdf.pd.PDOutlineItem;
import de.obvara.pdf.pd.PDOutlineNode;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class WDBookmarksEditorContext extends CommonWidgetDefinitionsFactory {

	/**
	 * Inner, not static, so that every instance passes the enclosing context to the Action
	 * constructor and can call the on* handlers.
	 */
	public class BookmarkAction extends Action {

		public BookmarkAction(String id) {
			super(id, WDBookmarksEditorContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall functor) {
			// The processor is cast straight to BookmarksEditor, so this action must only be
			// invoked for editors of that type.
			BookmarksEditor targetFromCall = (BookmarksEditor) (IViewPart) WidgetContributionTools
					.getProcessor(functor);
			ISelection selection = targetFromCall.getSelection();
			String id = getId();
			// An id that matches no known command falls through to false, just like a null id.
			if (id == null) {
				return false;
			}
			else if (id.equals(CMD_OPEN)) {
				// Open and rename need exactly one selected bookmark, while delete accepts one or
				// more; with three items selected, only delete and newitem stay enabled.
				return (selection.getSize() == 1);
			}
			else if (id.equals(CMD_NEWITEM)) {
				return true;
			}
			else if (id.equals(CMD_DELETE)) {
				return (selection.getSize() >= 1);
			}
			else if (id.equals(CMD_RENAME)) {
				return (selection.getSize() == 1);
			}
			return false;
		}

		/**
		 * Always returns null, and does nothing for an unknown id.
		 */
		public Object perform(IFunctorCall call) {
			BookmarksEditor targetFromCall = (BookmarksEditor) (IViewPart) WidgetContributionTools
					.getProcessor(call);
			ISelection selection = targetFromCall.getSelection();
			String id = getId();
			if (id == null) {
				return null;
			}
			else if (id.equals(CMD_OPEN)) {
				onOpen(targetFromCall, selection);
			}
			else if (id.equals(CMD_NEWITEM)) {
				onNewItem(targetFromCall, selection);
			}
			else if (id.equals(CMD_DELETE)) {
				onDelete(targetFromCall, selection);
			}
			else if (id.equals(CMD_RENAME)) {
				onRename(targetFromCall, selection);
			}
			return null;
		}
	}

	public static final String CMD_DELETE = "delete";

	public static final String CMD_NEWITEM = "newitem";

	public static final String CMD_OPEN = "open";

	public static final String CMD_RENAME = "rename";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The label keys follow the pattern action.<id>.label; a new command needs its own key in the
	 * message bundle as well as a registration here.
	 */
	protected void declareActions(IActionRegistry actionRegistry) {
		BookmarkAction action;

		action = new BookmarkAction(CMD_OPEN);
		action.setLabel(Msg.getMessage("action.open.label"));
		actionRegistry.registerAction(action);

		action = new BookmarkAction(CMD_NEWITEM);
		action.setLabel(Msg.getMessage("action.newitem.label"));
		actionRegistry.registerAction(action);

		action = new BookmarkAction(CMD_DELETE);
		action.setLabel(Msg.getMessage("action.delete.label"));
		actionRegistry.registerAction(action);

		action = new BookmarkAction(CMD_RENAME);
		action.setLabel(Msg.getMessage("action.rename.label"));
		actionRegistry.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder wb) {
		super.declareWidgetDefinitionsPopup(wb);
		// The outer "top" group holds two separated subgroups: open, rename and delete first, then
		// newitem on its own.
		wb.startGroup("top", "flat; separator");
		wb.startGroup(null, "flat; separator");
		wb.createTrigger(CMD_OPEN);
		wb.createTrigger(CMD_RENAME);
		wb.createTrigger(CMD_DELETE);
		wb.endGroup();
		wb.startGroup(null, "flat; separator");
		wb.createTrigger(CMD_NEWITEM);
		wb.endGroup();
		wb.endGroup();
	}

	@Override
	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder wb) {
		super.declareWidgetDefinitionsShortcuts(wb);
		// New item gets no shortcut and is reached only through the popup.
		wb.createShortcut(CMD_OPEN, "Return");
		wb.createShortcut(CMD_DELETE, "Delete");
		wb.createShortcut(CMD_RENAME, "F2");
	}

	/**
	 * Returns null for a null or empty selection; otherwise the first element, cast to
	 * PDOutlineNode, is used as the parent for a new item.
	 */
	protected PDOutlineNode detectSelectionFolder(ISelection selection) {
		if (selection == null) {
			return null;
		}
		if (selection.isEmpty()) {
			return null;
		}
		return (PDOutlineNode) selection.getFirstElement();
	}

	protected void onDelete(BookmarksEditor editor, ISelection selection) {
		if (selection == null) {
			return;
		}
		// The raw List cast lets the untyped element list be iterated as outline items.
		for (PDOutlineItem element : (List<PDOutlineItem>) (List) selection.getElements()) {
			editor.delete(element);
		}
	}

	protected void onNewItem(BookmarksEditor editor, ISelection selection) {
		PDOutlineNode selectionFolder = detectSelectionFolder(selection);
		// Passes null when nothing is selected.
		editor.newItem(selectionFolder);
	}

	protected void onOpen(BookmarksEditor editor, ISelection selection) {
		if (selection == null) {
			return;
		}
		for (PDOutlineItem element : (List<PDOutlineItem>) (List) selection.getElements()) {
			editor.open(element);
		}
	}

	protected void onRename(BookmarksEditor editor, ISelection selection) {
		if (selection == null) {
			return;
		}
		for (PDOutlineItem element : (List<PDOutlineItem>) (List) selection.getElements()) {
			editor.requestRename(element);
			// we only handle the first element
			return;
		}
	}

	/**
	 * True only for BookmarksEditor targets, which matches the cast made in BookmarkAction; the
	 * source argument is ignored.
	 */
	protected boolean supports(Object target, Object source) {
		return (target instanceof BookmarksEditor);
	}

}
