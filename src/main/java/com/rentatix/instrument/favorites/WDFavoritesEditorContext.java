/*
 * Action context for the favorites editor that adds a "newitem" edit action, registered disabled,
 * to the actions declared by the linked tree context.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.application.linkedtree.WDLinkedTreeContext;

import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.message.IMessageBundle;

public class WDFavoritesEditorContext extends WDLinkedTreeContext {
    private final static IMessageBundle Msg = PACKAGE.Messages;

    @Override
    protected void declareActions(IActionRegistry registry) {
        // Inherited actions are declared first, so "newitem" is registered after them.
        super.declareActions(registry);
        EditAction action = new EditAction(this, "newitem"); //$NON-NLS-1$
        action.setLabel(Msg.getMessage("WDFavoritesEditorContext.ActionLabelNewItem")); //$NON-NLS-1$
        action.setEnabled(false);
        registry.registerAction(action);
    }

    protected boolean supports(Object event, Object operationId) {
        // Applies only when the event object is a FavoritesEditor; operationId is not consulted.
        return event instanceof FavoritesEditor;
    }
	
}
