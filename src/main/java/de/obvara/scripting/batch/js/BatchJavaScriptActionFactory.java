/*
 * Creates BatchJavaScriptAction instances from an action element and writes them back, mapping
 * each of the six script sources to its own attribute. createBatchAction and createElement use the
 * same attribute names, so a written element read back gives an action with the same sources.
 * Loading the class registers a JavaScript category whose id getCategory later looks up.
 */
package de.obvara.scripting.batch.js;

import de.obvara.batch.kernel.BatchActionFactory;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.GenericCategory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

public class BatchJavaScriptActionFactory extends BatchActionFactory {

	public static final String ELEMENT_ACTION = "action";

	private static final String ATTR_FACTORY = "factory";

	public static final String ATTR_BEGIN = "begin";

	public static final String ATTR_VISITBEFORE = "visitbefore";

	public static final String ATTR_VISIT = "visit";

	public static final String ATTR_VISITAFTER = "visitafter";

	public static final String ATTR_END = "end";

	public static final String ATTR_ERROR = "error";

	static {
		// Runs once when the class is loaded, so the category is registered before any instance
		// can call getCategory; the id here must match the one used there.
		GenericCategory category = new GenericCategory();
		category.setId("de.obvara.category.batchaction.javascript");
		category.setLabel("JavaScript");
		CategoryRegistry.get().registerCategory(category);
	}

	@Override
	public IBatchAction createBatchAction(IElement element) {
		BatchJavaScriptAction result = new BatchJavaScriptAction(this);
		// Missing attributes default to "", so no source is ever null, and each setter also clears
		// that hook's cached functor.
		result.setSourceBegin(element.attributeValue(ATTR_BEGIN, ""));
		result.setSourceVisitBefore(element.attributeValue(ATTR_VISITBEFORE,
				""));
		result.setSourceVisit(element.attributeValue(ATTR_VISIT, ""));
		result.setSourceVisitAfter(element.attributeValue(ATTR_VISITAFTER, ""));
		result.setSourceEnd(element.attributeValue(ATTR_END, ""));
		result.setSourceError(element.attributeValue(ATTR_ERROR, ""));
		return result;
	}

	@Override
	public IElement createElement(IBatchAction action) {
		// The cast assumes the action came from this factory; any other action type fails with
		// ClassCastException.
		BatchJavaScriptAction batchScriptAction = (BatchJavaScriptAction) action;
		IElement element = ElementFactory.get().createElement(ELEMENT_ACTION);
		// Records this factory's class name, the same value BatchJavaScriptAction.getFactoryId
		// returns.
		element.setAttributeValue(ATTR_FACTORY, getClass().getName());
		element.setAttributeValue(ATTR_BEGIN, batchScriptAction
				.getSourceBegin());
		element.setAttributeValue(ATTR_VISITBEFORE, batchScriptAction
				.getSourceVisitBefore());
		element.setAttributeValue(ATTR_VISIT, batchScriptAction.getSourceVisit());
		element.setAttributeValue(ATTR_VISITAFTER, batchScriptAction
				.getSourceVisitAfter());
		element.setAttributeValue(ATTR_END, batchScriptAction.getSourceEnd());
		element.setAttributeValue(ATTR_ERROR, batchScriptAction.getSourceError());
		return element;
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory(
				"de.obvara.category.batchaction.javascript");
	}

	@Override
	public String getLabel() {
		return "JavaScript";
	}

}
