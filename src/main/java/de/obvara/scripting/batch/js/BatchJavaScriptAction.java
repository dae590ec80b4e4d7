/*
 * Batch action whose six hooks (begin, visit before, visit, visit after, end, error) each run a
 * JavaScript snippet held as a source string. Each source is compiled on first use into a CodeExit
 * and cached in the matching functor field. The setter for that source clears the cache and fires
 * a change event, so the next hook call rebuilds from the new text. Hooks that return a flag treat
 * every script result except Boolean.FALSE as a request to continue.
 */
package de.obvara.scripting.batch.js;

import de.obvara.batch.kernel.BatchAction;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.string.StringTools;

public class BatchJavaScriptAction extends BatchAction {

	/**
	 * Type given to every CodeExit built here, so each snippet is handled as JavaScript.
	 */
	public static final String CODEEXIT_JAVA_SCRIPT = "JavaScript";

	/**
	 * Sources default to the empty string, the same default the factory uses for missing
	 * attributes.
	 */
	private String sourceBegin = "";

	private String sourceVisitBefore = "";

	private String sourceVisit = "";

	private String sourceVisitAfter = "";

	private String sourceEnd = "";

	private String sourceError = "";

	/**
	 * Cached functors; null means the functor is not built yet or was invalidated by a setter.
	 */
	private IFunctor functorBegin;

	private IFunctor functorVisitBefore;

	private IFunctor functorError;

	private IFunctor functorVisit;

	private IFunctor functorVisitAfter;

	private IFunctor functorEnd;

	public BatchJavaScriptAction(IBatchActionFactory factory) {
		super(factory);
	}

	@Override
	public boolean begin(BatchRun run) throws BatchException {
		// begin and end have no target, so null is passed in its place.
		Object result = performMethod(getFunctorBegin(), run, null);
		// Only an explicit Boolean.FALSE stops the batch; null, TRUE or any non-Boolean value
		// yields true. Example: a script returning the string "no" gives true.
		return !Boolean.FALSE.equals(result);
	}

	@Override
	public void end(BatchRun run) throws BatchException {
		performMethod(getFunctorEnd(), run, null);
	}

	@Override
	public boolean error(BatchRun run, IBatchTarget target, Exception e)
			throws BatchException {
		// Only the run and target reach the error script; the result follows the same rule as
		// begin.
		Object result = performMethod(getFunctorError(), run, target);
		return !Boolean.FALSE.equals(result);
	}

	/**
	 * Names the factory class, the same value BatchJavaScriptActionFactory writes into its factory
	 * attribute.
	 */
	public String getFactoryId() {
		return BatchJavaScriptActionFactory.class.getName();
	}

	protected IFunctor getFunctorBegin() {
		if (functorBegin == null) {
			// The source is read once here when the exit is built, which is why each setter must
			// reset the cached functor.
			CodeExit exit = new CodeExit(this);
			exit.setType(CODEEXIT_JAVA_SCRIPT);
			exit.setSource(getSourceBegin());
			exit.setName("batch begin");
			functorBegin = exit;
		}
		return functorBegin;
	}

	protected IFunctor getFunctorEnd() {
		if (functorEnd == null) {
			CodeExit exit = new CodeExit(this);
			exit.setType(CODEEXIT_JAVA_SCRIPT);
			exit.setSource(getSourceEnd());
			exit.setName("batch end");
			functorEnd = exit;
		}
		return functorEnd;
	}

	protected IFunctor getFunctorError() {
		if (functorError == null) {
			CodeExit exit = new CodeExit(this);
			exit.setType(CODEEXIT_JAVA_SCRIPT);
			exit.setSource(getSourceError());
			exit.setName("batch error");
			functorError = exit;
		}
		return functorError;
	}

	protected IFunctor getFunctorVisit() {
		if (functorVisit == null) {
			CodeExit exit = new CodeExit(this);
			exit.setType(CODEEXIT_JAVA_SCRIPT);
			exit.setSource(getSourceVisit());
			exit.setName("batch visit");
			functorVisit = exit;
		}
		return functorVisit;
	}

	protected IFunctor getFunctorVisitAfter() {
		if (functorVisitAfter == null) {
			CodeExit exit = new CodeExit(this);
			exit.setType(CODEEXIT_JAVA_SCRIPT);
			exit.setSource(getSourceVisitAfter());
			exit.setName("batch visit after");
			functorVisitAfter = exit;
		}
		return functorVisitAfter;
	}

	protected IFunctor getFunctorVisitBefore() {
		if (functorVisitBefore == null) {
			CodeExit exit = new CodeExit(this);
			exit.setType(CODEEXIT_JAVA_SCRIPT);
			exit.setSource(getSourceVisitBefore());
			exit.setName("batch visit before");
			functorVisitBefore = exit;
		}
		return functorVisitBefore;
	}

	@Override
	public String getLabel() {
		// The label uses the leading part of the visit script as returned by
		// StringTools.getLeading with 15, not the other hook sources.
		return "JavaScript ["
				+ StringTools.getLeading(getSourceVisit(), 15) + "]";
	}

	public String getSourceBegin() {
		return sourceBegin;
	}

	public String getSourceEnd() {
		return sourceEnd;
	}

	public String getSourceError() {
		return sourceError;
	}

	public String getSourceVisit() {
		return sourceVisit;
	}

	public String getSourceVisitAfter() {
		return sourceVisitAfter;
	}

	public String getSourceVisitBefore() {
		return sourceVisitBefore;
	}

	public void setSourceBegin(String sourceBegin) {
		this.sourceBegin = sourceBegin;
		// Clearing the functor makes getFunctorBegin build a new CodeExit from this source on the
		// next begin; otherwise the previously built script would keep running.
		this.functorBegin = null;
		// The change event carries only the property name; the old and new values are passed as
		// null.
		triggerChanged("sourceBegin", null, null);
	}

	public void setSourceEnd(String sourceEnd) {
		this.sourceEnd = sourceEnd;
		this.functorEnd = null;
		triggerChanged("sourceEnd", null, null);
	}

	public void setSourceError(String sourceError) {
		this.sourceError = sourceError;
		this.functorError = null;
		triggerChanged("sourceError", null, null);
	}

	public void setSourceVisit(String sourceVisit) {
		this.sourceVisit = sourceVisit;
		this.functorVisit = null;
		triggerChanged("sourceVisit", null, null);
	}

	public void setSourceVisitAfter(String sourceVisitAfter) {
		this.sourceVisitAfter = sourceVisitAfter;
		this.functorVisitAfter = null;
		triggerChanged("sourceVisitAfter", null, null);
	}

	public void setSourceVisitBefore(String sourceVisitBefore) {
		this.sourceVisitBefore = sourceVisitBefore;
		this.functorVisitBefore = null;
		triggerChanged("sourceVisitBefore", null, null);
	}

	@Override
	public boolean visit(BatchRun run, IBatchTarget target)
			throws BatchException {
		// Same result rule as begin: anything other than Boolean.FALSE returns true and lets the
		// batch continue.
		Object result = performMethod(getFunctorVisit(), run, target);
		return !Boolean.FALSE.equals(result);
	}

	@Override
	public boolean visitAfter(BatchRun run, IBatchTarget target)
			throws BatchException {
		Object result = performMethod(getFunctorVisitAfter(), run, target);
		return !Boolean.FALSE.equals(result);
	}

	@Override
	public boolean visitBefore(BatchRun run, IBatchTarget target)
			throws BatchException {
		Object result = performMethod(getFunctorVisitBefore(), run, target);
		return !Boolean.FALSE.equals(result);
	}

}
