/*
 * Pairs a numeric state with a display text; create reads both from a state node.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;

public class StateText {

	public int state;
	
	public String text;
	
	public static StateText create(IStateNode node){
		return new StateText(node.getState().getState(), node.getPrimaryMessage());
	}
	
	public StateText(int state, String text){
		this.state = state;
		this.text = text;
	}
	
	/**
	 * A state of -1 marks text that has no node state.
	 */
	public StateText(String text){
		this(-1, text);
	}
	
}
