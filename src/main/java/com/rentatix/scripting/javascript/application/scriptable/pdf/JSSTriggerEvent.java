/*
 * Adapts a TriggerEvent both for scripts and for the IRequestEvent interface, and script
 * properties such as rc, value and change read and write the wrapped event directly. A veto is
 * expressed through rc: veto clears rc and isVetoed returns its negation. Consumption is not
 * tracked, since consume does nothing and isConsumed always returns false.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.wrapper.IRequestEvent;

public class JSSTriggerEvent extends JSSObject implements IRequestEvent {

	public static JSSTriggerEvent create(TriggerEvent event) {
		return new JSSTriggerEvent(event);
	}

	private TriggerEvent object;

	private JSSTriggerEvent(TriggerEvent mozillaEvent) {
		super();
		this.object = mozillaEvent;
	}

	@Override
	public Object getImpl() {
		return object;
	}

	public void consume() {
		// NOP
	}

	public Object getArgs() {
		return object.getArgs();
	}

	public String getChange() {
		return object.getChange();
	}

	public int getCommitKey() {
		return object.getCommitKey();
	}

	public TriggerEvent getEvent() {
		return object;
	}

	/**
	 * A new EventType is built from the type string on each call.
	 */
	public EventType getEventType() {
		return new EventType(getType());
	}

	public boolean getModifier() {
		return object.isModifier();
	}

	public String getName() {
		return object.getName();
	}

	public boolean getRc() {
		return object.getRc();
	}

	public int getSelEnd() {
		return object.getSelEnd();
	}

	public int getSelStart() {
		return object.getSelStart();
	}

	public boolean getShift() {
		return object.isShift();
	}

	/**
	 * Source and target are wrapped in script facades before they are returned.
	 */
	public Object getSource() {
		return createStandardFacade(object.getSource());
	}

	public Object getTarget() {
		return createStandardFacade(object.getTarget());
	}

	public String getTargetName() {
		return object.getTargetName();
	}

	public Object getValue() {
		return object.getValue();
	}

	public boolean getWillCommit() {
		return object.isWillCommit();
	}

	public boolean isConsumed() {
		return false;
	}

	public boolean isVetoed() {
		return !getRc();
	}

	public void setChange(String change) {
		object.setChange(change);
	}

	public void setExecuted(boolean isExecuted) {
		object.setExecuted(isExecuted);
	}

	public boolean isExecuted() {
		return object.isExecuted();
	}

	public void setRc(boolean rc) {
		object.setRc(rc);
	}

	public void setSelEnd(int selEnd) {
		object.setSelEnd(selEnd);
	}

	public void setSelStart(int selStart) {
		object.setSelStart(selStart);
	}

	/**
	 * The value is stored as its string form, so a null value becomes the text "null".
	 */
	public void setValue(Object value) {
		object.setValue(String.valueOf(value));
	}

	/**
	 * This has the same effect as a script setting rc to false.
	 */
	public void veto() {
		setRc(false);

	}

	public String getType() {
		return object.getType();
	}

	/**
	 * Each property is paired with the getter and setter of the same name. Properties that have
	 * setters pass 2 as the last argument, and read-only ones pass 1.
	 */
	@Override
	protected void publish() {
		defineProperty("args",
				getClass(), 1);
		defineProperty("change",
				getClass(), 2);
		defineProperty("commitKey",
				getClass(), 1);
		defineProperty("modifier",
				getClass(), 1);
		defineProperty("name",
				getClass(), 1);
		defineProperty("rc",
				getClass(), 2);
		defineProperty("selStart",
				getClass(), 2);
		defineProperty("selEnd",
				getClass(), 2);
		defineProperty("shift",
				getClass(), 1);
		defineProperty("source",
				getClass(), 1);
		defineProperty("target",
				getClass(), 1);
		defineProperty("targetName",
				getClass(), 1);
		defineProperty("type",
				getClass(), 1);
		defineProperty("value",
				getClass(), 2);
		defineProperty("willCommit",
				getClass(), 1);
		defineProperty("executed",
				getClass(), 2);
	}

	@Override
	public String getClassName() {
		return "TriggerEvent";
	}

}
