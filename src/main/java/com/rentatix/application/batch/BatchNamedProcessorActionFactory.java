/*
 * Factory that turns an element's id and type attributes into a BatchNamedProcessorAction and
 * writes them back when saving an action to an element.
 */
package com.rentatix.application.batch;

import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.infoset.IElement;

/**
 * A factory for processors that run functions from the FunctorTools registry
 */
public class BatchNamedProcessorActionFactory extends BatchCommonProcessorActionFactory {

    public static final String ATTR_ID = "id";

    public static final String ATTR_TYPE = "type";

    public BatchNamedProcessorActionFactory() {
    }

    @Override
    public IBatchAction createBatchAction(IElement element) throws BatchException {
        BatchNamedProcessorAction action = new BatchNamedProcessorAction(this);
        // Missing attributes default to null; the setters also turn an empty type or a blank id
        // into null.
        action.setTypeName(element.attributeValue(ATTR_TYPE, null));
        action.setId(element.attributeValue(ATTR_ID, null));
        return action;
    }

    @Override
    public IElement createElement(IBatchAction action) {
        BatchNamedProcessorAction theAction = (BatchNamedProcessorAction) action;
        // The base element is built first, then both attributes are added; the cast requires a
        // BatchNamedProcessorAction.
        IElement element = super.createElement(action);
        element.setAttributeValue(ATTR_ID, theAction.getId());
        element.setAttributeValue(ATTR_TYPE, theAction.getTypeName());
        return element;
    }

}
