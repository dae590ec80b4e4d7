/*
 * Adapts a Batch to the scripting layer's executable interface, so a batch file can be invoked
 * like a script. Calling accept either starts a run bound at construction or has the batch perform
 * a call built from the interpreter's current arguments. Any failure is folded into the script
 * error types. It declares no parameters and no return type, and reports the batch's locator as
 * its own.
 */
package de.obvara.scripting.batch;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.common.AbstractExecutable;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.IClass;

public class BatchExecutable extends AbstractExecutable {

	public static final String SUFFIX = "batch";

	private Batch batch;

	/**
	 * When using a {@link BatchRun} as executable this will be the actual
	 * runner. Otherwise we are executing in a one off run
	 */
	private BatchRun batchRun;

	public BatchExecutable(Batch batch) {
		super();
		this.batch = batch;
	}

	/**
	 * The batch is taken from the given run, so getBatch and getLocator stay consistent with the
	 * bound run.
	 */
	public BatchExecutable(BatchRun run) {
		this(run.getBatch());
		this.batchRun = run;
	}

	public Object accept(IInterpreter interpreter) throws ScriptError {
		IArgs args = interpreter.getStackFrame().getArgs();
		try {
			if (batchRun == null) {
				FunctorCall call = new FunctorCall(batchRun, args);
				return batch.perform(call);
			} else {
				return batchRun.start();
			}
		} catch (Exception e) {
			if (e instanceof ScriptError) {
				throw (ScriptError) e;
			}
			// Unwraps one level: the cause is examined if there is one, otherwise the exception
			// itself, so a ScriptError wrapped once by the batch layer is rethrown unchanged.
			Throwable ex = e.getCause() == null ? e : e.getCause();
			if (ex instanceof ScriptError) {
				throw (ScriptError) ex;
			} else if (ex instanceof ScriptLoadException) {
				ScriptLoadException sex = (ScriptLoadException) ex;
				throw new ScriptLoadError(sex.getMessage(), sex);
			} else {
				// The message comes from the outer exception, while the cause is the unwrapped
				// one.
				throw new ScriptError(getLocator().getFullName(), e
						.getMessage(), ex);
			}
		}
	}

	public Batch getBatch() {
		return batch;
	}

	public ILocator getLocator() {
		return getBatch().getLocator();
	}

	public IClass[] getParameterTypes() {
		return new IClass[0];
	}

	public IClass getReturnType() {
		return null;
	}

	/**
	 * The file extension used for detection of this executable.
	 * 
	 * @return The file extension used for this executable.
	 */
	protected String getSuffix() {
		return SUFFIX;
	}

}
