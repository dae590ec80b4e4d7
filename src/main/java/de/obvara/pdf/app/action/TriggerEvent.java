/*
 * Carries the state of one trigger from the code that fires it to the action handlers and back.
 * ActionTools builds it with context and target and fills in type, name and keystroke data.
 * ActionProcessor hands the same instance to every action of a /Next chain, so a value or rc set
 * by one action is seen by the next, and it marks the event executed. Callers read rc, change and
 * value afterwards.
 */
package de.obvara.pdf.app.action;

/**
 * The event an action is performed for (the "event" object of Acrobat JavaScript): its context
 * (document, viewer or processor), its target, type and name and, for field events, the change
 * and value. Handlers may set the return code, change and value.
 */
public class TriggerEvent {

	/**
	 * Fixed at construction; when an action object has no document, ActionProcessor uses this
	 * context as the document if it is a PDDocument.
	 */
	private final Object context;

	private Object target;

	private String targetName;

	private String type;

	private String name;

	private String reason;

	private Object source;

	private Object args;

	/**
	 * Starts true, so a change counts as accepted unless a handler sets it false.
	 */
	private boolean rc = true;

	/**
	 * Starts empty rather than null; ActionTools also turns a null keystroke change into the empty
	 * string.
	 */
	private String change = ""; //$NON-NLS-1$

	private Object value;

	private int selStart;

	private int selEnd;

	private boolean willCommit;

	private int commitKey;

	private boolean modifier;

	private boolean shift;

	/**
	 * Set by ActionProcessor only after a handler returns without an exception; disabled actions,
	 * missing handlers and failing handlers leave it as it was.
	 */
	private boolean executed;

	public TriggerEvent(Object context, Object target) {
		this.context = context;
		this.target = target;
	}

	public Object getArgs() {
		return args;
	}

	public String getChange() {
		return change;
	}

	public int getCommitKey() {
		return commitKey;
	}

	public Object getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public boolean getRc() {
		return rc;
	}

	public String getReason() {
		return reason;
	}

	public int getSelEnd() {
		return selEnd;
	}

	public int getSelStart() {
		return selStart;
	}

	public Object getSource() {
		return source;
	}

	public Object getTarget() {
		return target;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Whether an action was performed for the event.
	 */
	public boolean isExecuted() {
		return executed;
	}

	public boolean isModifier() {
		return modifier;
	}

	public boolean isShift() {
		return shift;
	}

	public boolean isWillCommit() {
		return willCommit;
	}

	public void setArgs(Object args) {
		this.args = args;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public void setCommitKey(int commitKey) {
		this.commitKey = commitKey;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public void setModifier(boolean modifier) {
		this.modifier = modifier;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRc(boolean rc) {
		this.rc = rc;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setSelEnd(int selEnd) {
		this.selEnd = selEnd;
	}

	public void setSelStart(int selStart) {
		this.selStart = selStart;
	}

	public void setShift(boolean shift) {
		this.shift = shift;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setWillCommit(boolean willCommit) {
		this.willCommit = willCommit;
	}

	@Override
	public String toString() {
		return "TriggerEvent[" + type + "/" + name + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
