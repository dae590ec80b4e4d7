/*
 * Batch action that, when visited, passes its id and the run's arguments to FunctorTools.perform
 * and turns functor failures into BatchException; subclasses supply the id through the protected
 * field.
 */
package com.rentatix.application.batch;

import de.obvara.batch.kernel.BatchAction;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;

/**
 * A processor that is implemented by some processor implementation class
 */
public abstract class BatchCommonProcessorAction extends BatchAction {
    protected String id;

    public BatchCommonProcessorAction(IBatchActionFactory factory) {
        super(factory);
    }

    @Override
    public void check() throws BatchException {
    }

    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        // With a null id the label is just "Processor " with its trailing space.
        StringBuilder buffer = new StringBuilder();
        buffer.append("Processor ");
        if (getId() != null) {
            buffer.append(getId());
        }
        return buffer.toString();
    }

    @Override
    public boolean visit(BatchRun run, IBatchTarget task) throws BatchException {
        // check is a no-op here but runs before every perform, so a subclass override can reject
        // the action before any functor is called.
        check();
        boolean processDownwards = true;
        try {
            FunctorTools.perform(getId(), run.getArgs());
        } catch (FunctorExecutionException e) {
            // An execution failure is rethrown with only its cause, while any other
            // FunctorException is wrapped whole.
            throw new BatchException(e.getCause());
        } catch (FunctorException e) {
            throw new BatchException(e);
        }
        return processDownwards;
    }
}
