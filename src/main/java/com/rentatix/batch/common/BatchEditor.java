/*
 * Edits a Batch in a tree view whose top-level children are three group nodes: source templates,
 * actions and destination templates. Each group node is created once and stored on the batch under
 * a private key, so every request returns the same instance. addAction asks the user for an action
 * factory, creates a new action from an empty "action" element, adds it to the batch and opens its
 * properties. The toolbar and context menu are described as widget definitions built from action
 * names, and delete is enabled only for a single selected source template or action.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.document.batch.BatchDocument;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Menu;

/**
 * Batch editor that adds the tree structure, toolbar, context menu and delete rule on top of
 * CommonBatchEditor.
 */
public class BatchEditor extends CommonBatchEditor {

	/**
	 * Private identity keys under which the cached group nodes are stored as attributes on the
	 * Batch; no code outside this class can build an equal key.
	 */
	static final private Object ATTR_BATCH_ACTIONS = new Object();
	static final private Object ATTR_BATCH_DESTINATION_TEMPLATES = new Object();
	static final private Object ATTR_BATCH_SOURCE_TEMPLATES = new Object();

	static final private IMessageBundle Msg = PACKAGE.Messages;

	public BatchEditor(IFactory batchFactory, BatchDocument batchDocument) {
		super(batchFactory, batchDocument);
	}

	@Override
	public void addAction() {
		// Cancel leaves the batch untouched.
		BatchActionFactorySelectionDialog dialog = new BatchActionFactorySelectionDialog(
				getShell());
		if (dialog.open() == Window.OK) {
			IBatchActionFactory factory = dialog.getFactory();
			try {
				// The factory receives a new detached element named "action", wrapped in an
				// adapter whose second argument is null.
				Element element = DocumentHelper.createElement("action"); //$NON-NLS-1$
				IBatchAction action = factory
						.createBatchAction(new ElementElementAdapter(element,
								null));
				getBatch().addAction(action);
				// The new action is added to the batch before its properties are opened, so it
				// stays in the batch even if that dialog is cancelled.
				propertiesElement(action, false);
			} catch (BatchException e) {
				// A BatchException from the factory is reported with its message and the
				// exception, and nothing is added to the batch.
				Reporter.get().reportError(
						Msg.getString("BatchEditor.error.title"), //$NON-NLS-1$
						Msg.getString(
								"BatchEditor.error.createaction", //$NON-NLS-1$
								e.getMessage()), e, 0);
			}
		}
	}

	@Override
	protected Object[] basicGetChildren(Object obj) {
		// A Batch always gets exactly three children in fixed order: source templates, actions,
		// destination templates.
		if (obj instanceof Batch) {
			Batch batch = (Batch) obj;
			List result = new ArrayList();
			result.add(getBatchSourceTemplates(batch));
			result.add(getBatchActions(batch));
			result.add(getBatchDestinationTemplates(batch));
			return result.toArray();
		} else if (obj instanceof BatchActions) {
			BatchActions actions = (BatchActions) obj;
			// The children of the actions node are the batch's actions in the batch's own order.
			return actions.getBatch().getActions().toArray();
		}
		// Every other node, including the source and destination template groups, is handled by
		// the superclass.
		return super.basicGetChildren(obj);
	}

	@Override
	protected IWidgetDefinition createToolbarWidget() {
		WidgetDefinition root = new WidgetDefinition(null);
		root.setType("toolitem"); //$NON-NLS-1$
		root.setComposite(true);
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), root);
		// The outer separator group holds eight inner groups, so the toolbar buttons appear in
		// separated clusters: saving, batch properties, adding inputs, adding actions, properties
		// and delete, open, run control, and log and report.
		builder.startGroup(null, "separator"); //$NON-NLS-1$
		{
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("save"); //$NON-NLS-1$
				builder.createTrigger("saveas"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("batchproperties"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("addfile"); //$NON-NLS-1$
				builder.createTrigger("addfolder"); //$NON-NLS-1$
				builder.createTrigger("addopendocuments"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("addaction"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("properties"); //$NON-NLS-1$
				builder.createTrigger("delete"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("open"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("refresh"); //$NON-NLS-1$
				builder.createTrigger("start"); //$NON-NLS-1$
				builder.createTrigger("pause"); //$NON-NLS-1$
				builder.createTrigger("stop"); //$NON-NLS-1$
			}
			builder.endGroup();
			builder.startGroup(null, "separator"); //$NON-NLS-1$
			{
				builder.createTrigger("showlog"); //$NON-NLS-1$
				builder.createTrigger("showreport"); //$NON-NLS-1$
			}
			builder.endGroup();
		}
		builder.endGroup();
		return (IWidgetDefinition) builder.getRoot();
	}

	/**
	 * Fills the given menu with open, delete and explore, followed by a separator group that
	 * contains properties, all drawn as flat menu items.
	 */
	public void customizeMenu(Menu menu) {
		WidgetDefinition root = new WidgetDefinition(null);
		root.setType("menuitem"); //$NON-NLS-1$
		root.addStyle("flat"); //$NON-NLS-1$
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), root);
		builder.createTrigger("open"); //$NON-NLS-1$
		builder.createTrigger("delete"); //$NON-NLS-1$
		builder.createTrigger("explore"); //$NON-NLS-1$
		builder.startGroup(null, "separator; flat"); //$NON-NLS-1$
		{
			builder.createTrigger("properties"); //$NON-NLS-1$
		}
		builder.endGroup();
		WidgetTools.build(null, menu, (WidgetDefinition) builder.getRoot(), null);
	}

	/**
	 * Returns the cached actions node, creating and storing it on first use, so the tree always
	 * sees the same node instance for a given batch.
	 */
	protected BatchActions getBatchActions(Batch batch) {
		BatchActions result = (BatchActions) batch
				.getAttribute(ATTR_BATCH_ACTIONS);
		if (result == null) {
			result = new BatchActions(batch);
			batch.setAttribute(ATTR_BATCH_ACTIONS, result);
		}
		return result;
	}

	/**
	 * Same lazy caching as getBatchActions, under the key for destination templates.
	 */
	protected BatchDestinationTemplates getBatchDestinationTemplates(
			Batch batch) {
		BatchDestinationTemplates result = (BatchDestinationTemplates) batch
				.getAttribute(ATTR_BATCH_DESTINATION_TEMPLATES);
		if (result == null) {
			result = new BatchDestinationTemplates(batch);
			batch.setAttribute(ATTR_BATCH_DESTINATION_TEMPLATES, result);
		}
		return result;
	}

	/**
	 * Same lazy caching as getBatchActions, under the key for source templates.
	 */
	protected BatchSourceTemplates getBatchSourceTemplates(Batch batch) {
		BatchSourceTemplates result = (BatchSourceTemplates) batch
				.getAttribute(ATTR_BATCH_SOURCE_TEMPLATES);
		if (result == null) {
			result = new BatchSourceTemplates(batch);
			batch.setAttribute(ATTR_BATCH_SOURCE_TEMPLATES, result);
		}
		return result;
	}

	/**
	 * Enables delete only for exactly one selected element that is a BatchSourceTemplate or an
	 * IBatchAction.
	 */
	@Override
	protected boolean isEnabledDelete() {
		ISelection selection = getSelection();
		// A null, empty or multi-element selection disables delete; two selected actions, for
		// example, give false.
		if ((selection == null) || selection.isEmpty()
				|| (selection.getSize() > 1)) {
			return false;
		}
		Object element = selection.getFirstElement();
		if (element instanceof BatchSourceTemplate) {
			return true;
		} else if (element instanceof IBatchAction) {
			return true;
		}
		// Group nodes, the batch itself and destination templates cannot be deleted.
		return false;
	}

}
