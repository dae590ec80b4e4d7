/*
 * Contributes three actions to the statement list viewer and places them on its toolbar: a report,
 * collapse all and expand all. declareActions registers one ViewerAction per command id.
 * declareWidgetDefinitionsToolbar lays out triggers that refer to those same ids, so the strings
 * must match in both places. When a trigger fires, ViewerAction gets the viewer from the call and
 * checks that a statement is shown. It then dispatches on its id. The report path runs a script
 * reached through the statement's report links and opens the script's output as a text document.
 */
package com.rentatix.instrument.assessment;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.scripting.common.ScriptingTools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.LinkedFolder;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;

/**
 * A context class for the action and toolbar in the statement viewer.
 */
public class WDStatementViewerContext extends CommonWidgetDefinitionsFactory {

	/**
	 * One action class serves all three commands; the id given at construction selects what
	 * isEnabled and perform do.
	 */
	private class ViewerAction extends Action {
		public ViewerAction(String id, Object owner) {
			super(id, owner);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			if (!super.isEnabled(call)) {
				return false;
			}
			// The cast relies on supports accepting only StatementListViewer targets.
			StatementListViewer viewer = (StatementListViewer) WidgetContributionTools
					.getProcessor(call);
			// Each of the three commands needs a statement on display; any other id falls through
			// to enabled.
			switch (getId()) {
			case CMD_REPORT:
				return viewer.getStatement() != null;
			case CMD_COLLAPSEALL:
				return viewer.getStatement() != null;
			case CMD_EXPANDALL:
				return viewer.getStatement() != null;
			}
			return true;
		}

		@Override
		public Object perform(IFunctorCall call) {
			StatementListViewer viewer = (StatementListViewer) WidgetContributionTools
					.getProcessor(call);
			String cmd = getId();
			// An action without an id does nothing and returns null.
			if (cmd == null) {
				return null;
			}
			if (cmd.equals(CMD_REPORT)) {
				showReport(viewer);
			} else if (cmd.equals(CMD_COLLAPSEALL)) {
				viewer.getTreeViewer().collapseAll();
			} else if (cmd.equals(CMD_EXPANDALL)) {
				viewer.getTreeViewer().expandAll();
			}
			return null;
		}
	}

	private static final String CMD_REPORT = "report";

	private static final String CMD_COLLAPSEALL = "collapseAll";

	private static final String CMD_EXPANDALL = "expandAll";

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void declareActions(IActionRegistry actionRegistry) {
		ViewerAction action = new ViewerAction(CMD_REPORT, this);
		action.setIconName("icons/showreport"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("StatementListViewer.TipShowReport"));
		actionRegistry.registerAction(action);
		action = new ViewerAction(CMD_COLLAPSEALL, this);
		action.setIconName("icons/collapse-all"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("StatementListViewer.CollapseAllTip"));
		actionRegistry.registerAction(action);
		action = new ViewerAction(CMD_EXPANDALL, this);
		action.setIconName("icons/expand-all"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("StatementListViewer.ExpandAllTip"));
		actionRegistry.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder wdb) {
		{
			wdb.startGroup("actions", null);
			wdb.createTrigger(CMD_REPORT);
			wdb.endGroup();
		}
		{
			wdb.startGroup("view", null);
			wdb.createTrigger(CMD_COLLAPSEALL);
			wdb.createTrigger(CMD_EXPANDALL);
			wdb.endGroup();
		}
	}

	/**
	 * Nothing happens when the viewer has no document or the statement has no report links. Only
	 * the first link is used, and its target must be a File.
	 */
	protected void showReport(StatementListViewer viewer) {
		IDocument masterDocument = viewer.getStatementDocument();
		if (masterDocument == null) {
			return;
		}
		ILinkedFolder reportLinks = LinkedFolder.getReportLinks(viewer
				.getStatement());
		if ((reportLinks == null) || reportLinks.isEmpty()) {
			return;
		}
		ILinkedItem item = (ILinkedItem) reportLinks.getNodes().get(0);
		FileLocator locator = new FileLocator((File) item.getTarget());
		locator.setSynchSynchronous(true);
		try {
			String reportName = "Report - " + viewer.getLabelSuffix();
			// The script receives the viewer's document first and the statement second, so a
			// script reading its arguments by position depends on this order.
			Args args = Args.create();
			args.add(masterDocument);
			args.add(viewer.getStatement());
			// The script's return value is wrapped with the extension txt under a name built from
			// the viewer's suffix; for example, a suffix of "A" gives "Report - A".
			IDocument report = DocumentTools.wrap(ScriptingTools
					.perform(locator, null, args), reportName, "txt");
			if (report != null) {
				// The report is tied to the viewer's document as its master before it is opened; a
				// null result from wrapping skips this and the opening.
				DocumentTools.setMaster(report, masterDocument);
				ViewerTools.open(report);
				report.release(report);
			}
		} catch (Exception e) {
			Reporter.get().reportError("Error", "Error creating report", e, 0);
		}
	}

	@Override
	public boolean supports(Object target, Object context) {
		return target instanceof StatementListViewer;
	}

}
