/*
 * Properties page that edits the six script sources of a BatchJavaScriptAction, one per tab:
 * Begin, VisitBefore, Visit, VisitAfter, End and Error. createControl hands a new composite to
 * createTabbedTexts, which fills each StyledText from the matching getter. pageCommit copies every
 * text back through the matching setter, then calls the superclass commit. The action comes from
 * getObject via myObject. The text fields exist only once createControl has run, so pageCommit
 * depends on that order.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.scripting.batch.js.BatchJavaScriptAction;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class BatchJavaScriptActionPropertiesPage extends
		CommonPropertiesPage {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TabItem tabBegin;
	private TabItem tabEnd;
	private TabItem tabVisit;
	private TabItem tabVisitAfter;
	private TabItem tabVisitBefore;
	private TabItem tabError;
	private StyledText textBegin;
	private StyledText textEnd;
	private StyledText textVisit;
	private StyledText textVisitAfter;
	private StyledText textVisitBefore;
	private StyledText textError;
	private Composite composite;

	public BatchJavaScriptActionPropertiesPage() {
		super(Msg.getString("BatchJavaScriptActionPropertiesPage.title", //$NON-NLS-1$
			new Object[] {}));
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		createTabbedTexts(composite);
	}

    
    /**
     * Builds one tab per script phase into a single-column grid. The six blocks differ only in
     * their getter, tab title and tooltip key, so a new phase needs a field, a block here and a
     * setter call in pageCommit.
     */
    protected void createTabbedTexts(Composite parent) {
        GridData gridData;

        // The parent is asked to grab space in both directions so the tab folder can grow with the
        // page.
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        parent.setLayout(new GridLayout(1, false));

        TabFolder stack = new TabFolder(parent, SWT.NONE);
        stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // begin
        textBegin = new StyledText(stack, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        // MOD1+A (Ctrl, or Command on macOS) selects the whole script in this editor.
        textBegin.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A minimum of 400 by 100 pixels keeps each script editor usable when the page is shrunk;
        // every tab repeats the same limits.
        gridData.minimumHeight = 100;
        gridData.minimumWidth = 400;
        textBegin.setLayoutData(gridData);
        // StyledText rejects null, so getSourceBegin and the other source getters must return a
        // string, empty when no script is set.
        textBegin.setText(myObject().getSourceBegin());
        // Tabs appear in creation order, so the order of these blocks fixes the tab order Begin,
        // VisitBefore, Visit, VisitAfter, End, Error.
        tabBegin = new TabItem(stack, SWT.NONE);
        tabBegin.setControl(textBegin);
        // Tab titles are literal strings; only the tooltips come from the message bundle.
        tabBegin.setText("Begin");
        tabBegin
                .setToolTipText(Msg
						.getString("BatchJavaScriptActionPropertiesPage.Begin.tooltip", //$NON-NLS-1$
								new Object[] {}));

        // visit before
        textVisitBefore = new StyledText(stack, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        textVisitBefore.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.minimumHeight = 100;
        gridData.minimumWidth = 400;
        textVisitBefore.setLayoutData(gridData);
        textVisitBefore.setText(myObject().getSourceVisitBefore());
        tabVisitBefore = new TabItem(stack, SWT.NONE);
        tabVisitBefore.setControl(textVisitBefore);
        tabVisitBefore.setText("VisitBefore");
        tabVisitBefore
                .setToolTipText(Msg
						.getString("BatchJavaScriptActionPropertiesPage.VisitBefore.tooltip", //$NON-NLS-1$
								new Object[] {}));

        // visit
        textVisit = new StyledText(stack, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        textVisit.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.minimumHeight = 100;
        gridData.minimumWidth = 400;
        textVisit.setLayoutData(gridData);
        textVisit.setText(myObject().getSourceVisit());
        tabVisit = new TabItem(stack, SWT.NONE);
        tabVisit.setControl(textVisit);
        tabVisit.setText("Visit");
        tabVisit.setToolTipText(Msg
				.getString("BatchJavaScriptActionPropertiesPage.Visit.tooltip", //$NON-NLS-1$
						new Object[] {}));

        // visit after
        textVisitAfter = new StyledText(stack, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        textVisitAfter.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.minimumHeight = 100;
        gridData.minimumWidth = 400;
        textVisitAfter.setLayoutData(gridData);
        textVisitAfter.setText(myObject().getSourceVisitAfter());
        tabVisitAfter = new TabItem(stack, SWT.NONE);
        tabVisitAfter.setControl(textVisitAfter);
        tabVisitAfter.setText("VisitAfter");
        tabVisitAfter
                .setToolTipText(Msg
						.getString("BatchJavaScriptActionPropertiesPage.VisitAfter.tooltip", //$NON-NLS-1$
								new Object[] {}));

        // end
        textEnd = new StyledText(stack, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        textEnd.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.minimumHeight = 100;
        gridData.minimumWidth = 400;
        textEnd.setLayoutData(gridData);
        textEnd.setText(myObject().getSourceEnd());
        tabEnd = new TabItem(stack, SWT.NONE);
        tabEnd.setControl(textEnd);
        tabEnd.setText("End");
        tabEnd.setToolTipText(Msg
				.getString("BatchJavaScriptActionPropertiesPage.End.tooltip", //$NON-NLS-1$
						new Object[] {}));

        // error
        textError = new StyledText(stack, SWT.BORDER | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
        textError.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.minimumHeight = 100;
        gridData.minimumWidth = 400;
        textError.setLayoutData(gridData);
        textError.setText(myObject().getSourceError());
        tabError = new TabItem(stack, SWT.NONE);
        tabError.setControl(textError);
        tabError.setText("Error");
        tabError.setToolTipText(Msg
				.getString("BatchJavaScriptActionPropertiesPage.Error.tooltip", //$NON-NLS-1$
						new Object[] {}));
        // The page opens on the Visit tab rather than on the first tab, Begin.
        stack.setSelection(tabVisit);
    }

    /**
     * Casts the page object, so a page attached to anything but a BatchJavaScriptAction fails with
     * ClassCastException on first use.
     */
    protected BatchJavaScriptAction myObject() {
		return (BatchJavaScriptAction) getObject();
	}

	/**
	 * Copies all six texts back even if they are unchanged, then lets the superclass finish the
	 * commit and decide the return value.
	 */
	@Override
	protected boolean pageCommit() {
		myObject().setSourceBegin(textBegin.getText());
		myObject().setSourceVisitBefore(textVisitBefore.getText());
		myObject().setSourceVisit(textVisit.getText());
		myObject().setSourceVisitAfter(textVisitAfter.getText());
		myObject().setSourceEnd(textEnd.getText());
		myObject().setSourceError(textError.getText());
		return super.pageCommit();
	}
}
