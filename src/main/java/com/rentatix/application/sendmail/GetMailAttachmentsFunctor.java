/*
 * Document functor that reports no mail attachments, returning an empty locator array whatever
 * document and arguments it receives.
 */
package com.rentatix.application.sendmail;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

public class GetMailAttachmentsFunctor extends CommonDocumentFunctor {

    @Override
    protected Object basicPerform(IDocument document, IArgs args) throws FunctorException {
        // A new zero-length array each call, never null.
        return new ILocator[0];
    }
}
