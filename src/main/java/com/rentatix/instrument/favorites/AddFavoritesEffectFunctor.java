/*
 * Adds the document open in the calling window as a file entry at the root of the favorites tree.
 * The window comes from the call's arguments, and the favorites editor is fetched as a singleton
 * from the factory registered under FavoritesEditorFactory.ID and then started. The document
 * locator's full name becomes the File target of a new FileLinkedItem. The method stops quietly
 * when the editor can't be made, the subject isn't a document processor, or there is no locator,
 * and it returns null in every case.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.application.linkedtree.LinkedTreeEditor;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.factory.AbstractSingletonFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;

public class AddFavoritesEffectFunctor implements IFunctor {

    @Override
    public Object perform(IFunctorCall functorCall) throws FunctorException {
        IApplicationWindow applicationWindow = ApplicationTools.getApplicationWindow(functorCall.getArgs());
        AbstractSingletonFactory factory = (AbstractSingletonFactory) Outlet.get().lookupFactory(FavoritesEditorFactory.ID);
        LinkedTreeEditor editor = null;
        try {
            // The editor is started before the tree is touched; if creation throws
            // ObjectCreationException, editor stays null and the check below ends the call.
            editor = (LinkedTreeEditor) factory.ensureSingleton(applicationWindow);
            editor.start();
        }
        catch (ObjectCreationException e) {
        }
        if (editor == null) {
            return null;
        }
        // can we get a document?
        IApplicationSubject subject = applicationWindow.getSubject();
        // Only a subject that is a document processor has a document whose location can be
        // bookmarked.
        if (!(subject instanceof IDocumentProcessor)) {
            return null;
        }
        // does the document have a locator?
        ILocator locator = ((IDocumentProcessor) subject).getDocument().getLocator();
        if (locator == null) {
            return null;
        }
        // create a file node for the current document
        FileLinkedItem item = new FileLinkedItem();
        ((ILinkedItem) item).setTarget(new File(locator.getFullName()));
        // add it to the treeview
        editor.getRoot().addNode(item);
        return null;
    }

}
