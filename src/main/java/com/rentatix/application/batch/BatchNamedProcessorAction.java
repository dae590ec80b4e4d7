/*
 * Processor action holding an id and a type name, each normalized on set and announced through
 * triggerChanged under its attribute key.
 */
package com.rentatix.application.batch;

import de.obvara.batch.kernel.IBatchActionFactory;

/**
 * A named processor action
 */
public class BatchNamedProcessorAction extends BatchCommonProcessorAction {

    public static final String ATTR_TYPE = "type";

    public static final String ATTR_ID = "id";

    private String typeName;

    public BatchNamedProcessorAction(IBatchActionFactory factory) {
        super(factory);
    }

    public String getTypeName() {
        return typeName;
    }

    public void setId(String id) {
        // Blank ids become null, but a non-blank id is stored untrimmed, so " a " stays " a ".
        if ((id != null) && (id.trim().length() == 0)) {
            id = null;
        }
        this.id = id;
        triggerChanged(ATTR_ID, null, null);
    }

    public void setTypeName(String typeName) {
        // Only the empty string maps to null here; whitespace-only type names are kept.
        if ((typeName != null) && (typeName.length() == 0)) {
            typeName = null;
        }
        this.typeName = typeName;
        triggerChanged(ATTR_TYPE, null, null);
    }
}
