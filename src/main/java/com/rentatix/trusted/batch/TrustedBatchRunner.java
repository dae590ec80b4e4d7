/*
 * Batch editor that shows a batch's source and destination templates and lets the user open batch
 * target files in a document viewer for editing. elementEdit loads each target file, registers it
 * through watchDocument and launches a viewer. After that, save calls on the document refresh the
 * target node. When the viewer stops or the editor stops, the document is unregistered.
 * editDocuments and the per-document target attribute are the shared state, changed only through
 * the synchronized watch methods. The toolbar, the context menu and the extra edit action are also
 * declared here.
 */
package com.rentatix.trusted.batch;

import de.obvara.viewer.common.DocumentViewerFactory;
import com.rentatix.batch.common.BatchDestinationTemplates;
import com.rentatix.batch.common.BatchSourceTemplates;
import com.rentatix.batch.common.CommonBatchEditor;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.document.batch.BatchDocument;
import com.rentatix.trusted.viewer.TrustedViewerTools;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchNode;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.batch.trusted.TrustedBatchRun;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.objectmodel.InvokeAccept;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Menu;

public class TrustedBatchRunner extends CommonBatchEditor {

	/**
	 * Private identity keys for attributes on batches and documents; because each is a distinct
	 * Object, these entries cannot collide with attribute keys used elsewhere.
	 */
	private final static Object ATTR_BATCH_DESTINATION_TEMPLATES = new Object();
	private final static Object ATTR_BATCH_SOURCE_TEMPLATES = new Object();
	private final static Object ATTR_BATCHTARGET = new Object();
	protected static final String CMD_EDIT = "edit";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Documents currently watched; each appears at most once because watchDocument skips
	 * duplicates.
	 */
	private List editDocuments = new ArrayList();

	/**
	 * Reacts only to invocations of a method named save, passing the receiving document to
	 * onDocumentSave.
	 */
	private INotificationListener listenDocInvokeAccept = new INotificationListener() {

		public void handleEvent(Event anEvent) {
			InvokeAccept event = (InvokeAccept) anEvent;
			if ("save".equals(event.getMethod().getName())) { //$NON-NLS-1$
				onDocumentSave(((IDocument) event.getReceiver()));
			}
		}
	};

	/**
	 * Registered on each viewer launched by elementEdit; the event source is cast to IViewer and
	 * that viewer's document is unwatched.
	 */
	private INotificationListener listenViewerStopped = new INotificationListener() {

		public void handleEvent(Event event) {
			onViewerStopped((IViewer) event.getSource());
		}
	};

	public TrustedBatchRunner(IFactory aFactory, BatchDocument batchDoc) {
		super(aFactory, batchDoc);
	}

	/**
	 * No add action is offered; selectionSupportsAddAction likewise returns false for every
	 * selection.
	 */
	protected void addAction() {
		// no add action
	}

	protected Object[] basicGetChildren(Object anObject) {
		Object[] children;
		// A batch node shows exactly two children, its source templates and then its destination
		// templates, instead of the inherited children; other nodes use the inherited lookup.
		if (anObject instanceof Batch) {
			Batch node = (Batch) anObject;
			List x = new ArrayList();
			x.add(getBatchSourceTemplates(node));
			x.add(getBatchDestinationTemplates(node));
			children = x.toArray();
		} else {
			children = super.basicGetChildren(anObject);
		}
		return children;
	}

	protected void basicStop() throws Exception {
		// Detaching listeners before the inherited stop means watched documents no longer notify
		// this editor once it has stopped.
		unwatchDocuments();
		super.basicStop();
	}

	protected IWidgetDefinition createToolbarWidget() {
		WidgetDefinition definition = new WidgetDefinition(null);
		definition.setType("toolitem");
		definition.setComposite(true);
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), definition);
		// One outer composite group holds seven separator groups, giving toolbar sections for
		// saving, batch properties, adding inputs, properties and deletion, opening, running the
		// batch, and the log and report views.
		builder.startGroup(null, null);
		{
			builder.startGroup(null, "separator");
			builder.createTrigger("save");
			builder.createTrigger("saveas");
			builder.endGroup();
			builder.startGroup(null, "separator");
			{
				builder.createTrigger("batchproperties");
			}
			builder.endGroup();
			builder.startGroup(null, "separator");
			{
				builder.createTrigger("addfile");
				builder.createTrigger("addfolder");
				builder.createTrigger("addopendocuments");
			}
			builder.endGroup();
			builder.startGroup(null, "separator");
			{
				builder.createTrigger("properties");
				builder.createTrigger("delete");
			}
			builder.endGroup();
			builder.startGroup(null, "separator");
			{
				builder.createTrigger("open");
			}
			builder.endGroup();
			builder.startGroup(null, "separator");
			{
				builder.createTrigger("refresh");
				builder.createTrigger("start");
				builder.createTrigger("pause");
				builder.createTrigger("stop");
			}
			builder.endGroup();
			builder.startGroup(null, "separator");
			{
				builder.createTrigger("showlog");
				builder.createTrigger("showreport");
			}
			builder.endGroup();
		}
		builder.endGroup();
		return (IWidgetDefinition) builder.getRoot();
	}

	public void customizeMenu(Menu aMenu) {
		WidgetDefinition definition = new WidgetDefinition(null);
		definition.setType("menuitem");
		definition.addStyle("flat");
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), definition);
		// The context menu lists open, edit, delete and explore, then properties after a
		// separator.
		builder.createTrigger("open");
		builder.createTrigger(CMD_EDIT);
		builder.createTrigger("delete");
		builder.createTrigger("explore");
		builder.startGroup(null, "separator");
		{
			builder.createTrigger("properties");
		}
		builder.endGroup();
		WidgetTools.build(null, aMenu, (WidgetDefinition) builder.getRoot(),
				null);
	}

	protected void declareActions(IActionRegistry registry) {
		super.declareActions(registry);
		CommonBatchEditor.EditorAction action = new CommonBatchEditor.EditorAction(
				CMD_EDIT, this);
		action.setLabel(Msg
				.getMessage("TrustedBatchRunner.action.edit.label")); //$NON-NLS-1$
		action.setTip(Msg
				.getMessage("TrustedBatchRunner.action.edit.tip")); //$NON-NLS-1$
		action.setIconName("icons/action_open"); //$NON-NLS-1$
		registry.registerAction(action);
	}

	protected void edit() {
		ISelection selection = getSelection();
		// Nothing happens without a selection; with one, each selected element and its whole
		// subtree are edited.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		edit(selection.getElements(), true);
	}

	protected void edit(List selection, boolean openChildren) {
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			elementEdit(object, openChildren);
		}
	}

	protected boolean editorActionIsEnabled(String actionID,
			IFunctorCall call) {
		// Edit is enabled exactly when open would be; all other action IDs fall through to the
		// inherited check.
		if (actionID != null && actionID.equals(CMD_EDIT)) {
			return isEnabledEdit();
		} else {
			return super.editorActionIsEnabled(actionID, call);
		}
	}

	protected Object editorActionPerform(String actionID) {
		try {
			// An exception from edit is reported to the user, and the call then falls through to
			// the inherited handler with the same action ID.
			if (actionID != null && actionID.equals(CMD_EDIT)) {
				edit();
				return null;
			}
		} catch (Exception e) {
			Reporter.get().reportError(
					"Fehler", //$NON-NLS-1$
					"Unerwarteter Fehler (" + e.getMessage() + ")", //$NON-NLS-1$//$NON-NLS-2$
					e, 0);
		}
		return super.editorActionPerform(actionID);
	}

	protected void elementEdit(Object anObject, boolean anOption) {
		// Each element must be a BatchNode or the cast throws. Only target nodes whose resolved
		// path is an existing regular file are opened; folders and missing paths are skipped, but
		// their children are still visited.
		BatchNode node = (BatchNode) anObject;
		if (node.isTarget()) {
			IBatchTarget tgt = (IBatchTarget) node;
			File source = tgt.getPathResolved();
			if (source != null) {
				if (source.isFile()) {
					Args args = Args.create();
					args.put("locator", source.getAbsolutePath()); //$NON-NLS-1$
					IDocument document;
					try {
						document = (IDocument) FunctorTools
								.perform(
										"com.rentatix.application.document.processor.DocumentLoaderFactory", args); //$NON-NLS-1$
					} catch (Exception e) {
						Reporter
								.get()
								.reportError(
										"Error", "Can't open document", e, 0);
						// A load failure returns at once, so the children of this node are not
						// visited either.
						return;
					}
					if (document != null) {
						// The document is watched before the viewer launches, so saves made in
						// that viewer reach onDocumentSave.
						watchDocument(document, tgt);
						Args viewerArgs = Args.create();
						viewerArgs.put("document", document); //$NON-NLS-1$
						IProcessor viewer = null;
						try {
							viewer = (IProcessor) FunctorTools.launch(
									DocumentViewerFactory.ID, viewerArgs);
						} catch (Exception e) {
							viewer = null;
						}
						if (viewer != null) {
							viewer.addNotificationListener(StoppedEvent.ID,
									listenViewerStopped);
						}
						document.release(document);
					}
				}
			}
		}
		// With anOption false only this node is handled; with true the method recurses through all
		// descendants, which is what edit() requests.
		if (!anOption) {
			return;
		}
		for (Iterator iterator = node.getChildren().iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			elementEdit(object, anOption);
		}
	}

	protected void elementOpenViewer(IBatchTarget node, IDocument document) {
		node.setChecked(true);

		TrustedViewerTools.open(document);
	}

	protected BatchDestinationTemplates getBatchDestinationTemplates(
			Batch aBatch) {
		BatchDestinationTemplates templates = (BatchDestinationTemplates) aBatch
				.getAttribute(ATTR_BATCH_DESTINATION_TEMPLATES);
		// Templates are created on first request and cached on the batch, so later calls for the
		// same batch return the same object.
		if (templates == null) {
			templates = new BatchDestinationTemplates(aBatch);
			aBatch.setAttribute(ATTR_BATCH_DESTINATION_TEMPLATES, templates);
		}
		return templates;
	}

	protected BatchSourceTemplates getBatchSourceTemplates(Batch aBatch) {
		BatchSourceTemplates templates = (BatchSourceTemplates) aBatch
				.getAttribute(ATTR_BATCH_SOURCE_TEMPLATES);
		// Same lazy caching per batch as for the destination templates.
		if (templates == null) {
			templates = new BatchSourceTemplates(aBatch);
			aBatch.setAttribute(ATTR_BATCH_SOURCE_TEMPLATES, templates);
		}
		return templates;
	}

	public String getIconName() {
		return "icons/trustedbatcheditor"; //$NON-NLS-1$
	}

	protected boolean isEnabledEdit() {
		return isEnabledOpen();
	}

	protected TrustedBatchRun myBatchRun() {
		// Assumes the session's current run is a TrustedBatchRun; any other run type fails the
		// cast.
		return (TrustedBatchRun) getBatchSession().getCurrentRun();
	}

	protected void onDocumentSave(IDocument document) {
		IBatchTarget node = (IBatchTarget) document
				.getAttribute(ATTR_BATCHTARGET);
		// A document saved after being unwatched has no target attribute and is ignored.
		if (node == null) {
			return;
		}
		node.refresh();
	}

	protected void onViewerStopped(IViewer viewer) {
		unwatchDocument(viewer.getDocument());
	}

	protected void propertiesElement(Object anObject, boolean anOption) {
		// Batch actions get no properties dialog from this editor.
		if (anObject instanceof IBatchAction) {
			return;
		}
		super.propertiesElement(anObject, anOption);
	}

	protected boolean selectionSupportsAddAction(ISelection selection) {
		return false;
	}

	protected synchronized void unwatchDocument(IDocument document) {
		// The attribute is removed first, so a save that still arrives before the listener is
		// removed finds no target and is ignored.
		document.removeAttribute(ATTR_BATCHTARGET);
		editDocuments.remove(document);
		document.removeNotificationListener(InvokeAccept.ID,
				listenDocInvokeAccept);
	}

	protected synchronized void unwatchDocuments() {
		// Iterates over a copy because unwatchDocument removes entries from editDocuments, which
		// would break iteration over the live list.
		List l = new ArrayList(editDocuments);
		for (Iterator iterator = l.iterator(); iterator.hasNext();) {
			IDocument document = (IDocument) iterator.next();
			unwatchDocument(document);
		}
	}

	protected synchronized void watchDocument(IDocument document,
			IBatchTarget node) {
		// Skipping a document that is already watched avoids registering the save listener on it a
		// second time.
		if (editDocuments.contains(document)) {
			return;
		}
		document.setAttribute(ATTR_BATCHTARGET, node);
		editDocuments.add(document);
		document.addNotificationListener(InvokeAccept.ID,
				listenDocInvokeAccept);
	}
}
