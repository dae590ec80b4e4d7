/*
 * Properties page that edits PDF actions through an ActionComposite. createControl builds the
 * composite and hands it the document and the RootNode from loadActions. pageCommit passes the
 * edited tree to commitActions before the superclass commit runs. The two helpers convert between
 * a Next-linked action and a flat list: createActionSequence flattens it into copies without Next
 * links, and createActionTree relinks such a list into one chain.
 */
package com.rentatix.application.pdf.action.kernel;

import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;

import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class PDActionProperties extends MultiEditPropertiesPage {
	private ActionComposite composite;

	public PDActionProperties(final String name) {
		super(name);
	}

	protected abstract void commitActions(RootNode root);

	/**
	 * Works depth-first: the action is copied with its Next entry removed, then the sequences of
	 * its Next actions follow in order. For example, A with Next [B, C], where B has Next [D],
	 * gives [A', B', D', C'].
	 */
	protected List createActionSequence(final PDAction action) {
		List rv = new ArrayList();
		PDAction copy = (PDAction) PDAction.META.createFromCos(action
				.cosGetObject().copyOptional());
		copy.cosGetDict().remove(PDAction.DK_Next);
		rv.add(copy);
		List next = action.getNext();
		if (next != null) {
			for (Iterator i = next.iterator(); i.hasNext();) {
				PDAction a = (PDAction) i.next();
				rv.addAll(createActionSequence(a));
			}
		}
		return rv;
	}

	/**
	 * Chains the elements with addNext, each one after the previous, and returns the first
	 * element, or null for an empty list. The listed actions themselves are modified.
	 */
	protected PDAction createActionTree(final List actions) {
		PDAction _root = null;
		PDAction _current = null;
		for (Iterator i = actions.iterator(); i.hasNext();) {
			PDAction action = (PDAction) i.next();
			if (_root == null) {
				_root = action;
				_current = action;
			} else {
				_current.addNext(action);
				_current = action;
			}
		}
		return _root;
	}

	public void createControl(final Composite parent) {
		// pageCommit reads this field, so the page must have been created before it commits.
		composite = new ActionComposite(parent, SWT.NONE);
		setControl(composite);
		composite.setDoc(getPDDoc());
		composite.setActions(loadActions());
	}

	protected abstract PDDocument getPDDoc();

	protected abstract RootNode loadActions();

	@Override
	protected boolean pageCommit() {
		commitActions(composite.getActions());
		return super.pageCommit();
	}
}
