/*
 * Builds a preferences page with four text fields for the top, left, right and bottom border
 * values, each filled from the "args" child node of the page's preferences, with 20 used when a
 * key is unset. The fields sit in a cross shape: top and bottom are centred across two columns,
 * and left and right share the middle row. Every field reports Modify events to this page, and
 * handleEvent passes them to handleEventInput, which puts back "20.0" when the text is not empty
 * and does not parse as a float. pageCommit writes the four texts into the same node, then runs
 * the superclass commit. The preferences come from the factory that getPreferencesSupport looks
 * up.
 */
package com.rentatix.pdf.exchange.html.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.pdf.exchange.html.HTMLImporterFactory;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class HTMLImporterPreferences extends CommonPreferencesPage implements
		Listener {

	public final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the child node that createControl reads from and pageCommit writes to, so both use
	 * the same stored keys.
	 */
	public static final String PREFERENCE_NODE_ARG = "args"; //$NON-NLS-1$

	private Composite composite;
	protected Text borderTextBottom;
	protected Text borderTextTop;
	protected Text borderTextLeft;
	protected Text borderTextRight;

	public HTMLImporterPreferences() {
		super(Msg.getString("HTMLImporterPreferences.Type")); //$NON-NLS-1$	
	}

	@Override
	public void createControl(Composite parent) {
		// The keys read here ("borderTop", "borderLeft", "borderRight", "borderBottom") must match
		// the keys that pageCommit writes back.
		IPreferences preferences = getPreferences().node(PREFERENCE_NODE_ARG);
		composite = new Composite(parent, SWT.NONE);
		// This must run before the convertHorizontalDLUsToPixels calls below, because those
		// conversions use the font metrics it records for this composite.
		initializeDialogUnits(composite);

		// The label takes the first cell, and subParent spans both columns, so the border fields
		// start on a new row under the label.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("HTMLImporterPreferences.label.borders")); //$NON-NLS-1$

		Composite subParent = new Composite(composite, SWT.NONE);
		GridLayout subLayout = new GridLayout(2, false);
		SWTTools.configureLayout(subLayout, false);
		subParent.setLayout(subLayout);
		GridData gd = new GridData(
				SWT.FILL,
				SWT.NONE, true, false, 2, 1);
		// Indents the border block by 21 dialog units, so it sits under and inside the label.
		gd.horizontalIndent = convertHorizontalDLUsToPixels(21);
		subParent.setLayoutData(gd);

		// Top and bottom containers span both columns of subParent and are centred, while left and
		// right each take one cell, which gives the cross layout.
		Composite borderTopContainer = new Composite(subParent, SWT.NONE);
		subLayout = new GridLayout(3, false);
		SWTTools.configureLayout(subLayout, false);
		borderTopContainer.setLayout(subLayout);
		borderTopContainer.setLayoutData(new GridData(SWT.CENTER, SWT.NONE,
				false, false, 2, 1));
		Label label2 = new Label(borderTopContainer, SWT.RIGHT);
		label2.setText(Msg.getString("HTMLImporterPreferences.label.borderTop")); //$NON-NLS-1$
		borderTextTop = new Text(borderTopContainer, SWT.BORDER);
		GridData textData = new GridData();
		// The width is one fifth of 200 horizontal dialog units, about 40 units of pixels. Each
		// field repeats this value so the four boxes match.
		textData.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextTop.setLayoutData(textData);
		borderTextTop.setText(Float.toString(preferences.getFloat("borderTop", //$NON-NLS-1$
				20f)));
		Label label3 = new Label(borderTopContainer, SWT.NONE);
		label3.setText(Msg.getString("HTMLImporterPreferences.label.units")); //$NON-NLS-1$			
		// SWT sends Modify on setText, so the listener is added after the first value is set, and
		// loading the stored value does not run validation.
		borderTextTop.addListener(SWT.Modify, this);

		// This container has no layout data, so it takes one cell, and the right container takes
		// the other cell of the middle row.
		Composite borderLeftContainer = new Composite(subParent, SWT.NONE);
		subLayout = new GridLayout(3, false);
		SWTTools.configureLayout(subLayout, false);
		borderLeftContainer.setLayout(subLayout);
		Label label4 = new Label(borderLeftContainer, SWT.RIGHT);
		label4.setText(Msg
				.getString("HTMLImporterPreferences.label.borderLeft")); //$NON-NLS-1$
		borderTextLeft = new Text(borderLeftContainer, SWT.BORDER);
		GridData textData2 = new GridData();
		textData2.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextLeft.setLayoutData(textData2);
		borderTextLeft.setText(Float.toString(preferences.getFloat(
				"borderLeft", 20f))); //$NON-NLS-1$
		Label label7 = new Label(borderLeftContainer, SWT.NONE);
		label7.setText(Msg.getString("HTMLImporterPreferences.label.units")); //$NON-NLS-1$			
		borderTextLeft.addListener(SWT.Modify, this);

		Composite borderRightContainer = new Composite(subParent, SWT.NONE);
		subLayout = new GridLayout(3, false);
		SWTTools.configureLayout(subLayout, false);
		borderRightContainer.setLayout(subLayout);
		Label label5 = new Label(borderRightContainer, SWT.RIGHT);
		label5.setText(Msg
				.getString("HTMLImporterPreferences.label.borderRight")); //$NON-NLS-1$
		borderTextRight = new Text(borderRightContainer, SWT.BORDER);
		GridData textData3 = new GridData();
		textData3.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextRight.setLayoutData(textData3);
		borderTextRight.setText(Float.toString(preferences.getFloat(
				"borderRight", 20f))); //$NON-NLS-1$
		Label label8 = new Label(borderRightContainer, SWT.NONE);
		label8.setText(Msg.getString("HTMLImporterPreferences.label.units")); //$NON-NLS-1$			
		borderTextRight.addListener(SWT.Modify, this);

		Composite borderBottomContainer = new Composite(subParent, SWT.NONE);
		subLayout = new GridLayout(3, false);
		SWTTools.configureLayout(subLayout, false);
		borderBottomContainer.setLayout(subLayout);
		borderBottomContainer.setLayoutData(new GridData(SWT.CENTER, SWT.NONE,
				false, false, 2, 1));
		Label label9 = new Label(borderBottomContainer, SWT.NONE);
		label9.setText(Msg
				.getString("HTMLImporterPreferences.label.borderBottom")); //$NON-NLS-1$
		borderTextBottom = new Text(borderBottomContainer, SWT.BORDER);
		GridData textData5 = new GridData();
		textData5.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextBottom.setLayoutData(textData5);
		borderTextBottom.setText(Float.toString(preferences.getFloat(
				"borderBottom", 20f))); //$NON-NLS-1$
		Label label10 = new Label(borderBottomContainer, SWT.NONE);
		label10.setText(Msg.getString("HTMLImporterPreferences.label.units")); //$NON-NLS-1$			
		borderTextBottom.addListener(SWT.Modify, this);

		setControl(composite);
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// The factory is found by its fully qualified class name, and the cast means that object
		// must also act as the IPreferencesSupport for this page.
		return (HTMLImporterFactory) Outlet.get().lookupFactory(
				"com.rentatix.pdf.exchange.html.HTMLImporterFactory"); //$NON-NLS-1$
	}
	
	@Override
	public void handleEvent(Event event) {
		// The source is compared by identity with each field; events from any other widget are
		// ignored.
		if (event.widget == borderTextBottom) {
			handleEventInput(borderTextBottom, 20.0f);
		} else if (event.widget == borderTextTop) {
			handleEventInput(borderTextTop, 20.0f);
		} else if (event.widget == borderTextLeft) {
			handleEventInput(borderTextLeft, 20.0f);
		} else if (event.widget == borderTextRight) {
			handleEventInput(borderTextRight, 20.0f);
		}
	}
	
	/**
	 * Test if text in field represents a number.
	 * If not and not empty, reset to default value.
	 */
	private void handleEventInput(Text widget, float defaultValue) {
		String arg = widget.getText();
		// Empty text is allowed, so the user can clear a field before typing a new number.
		if (arg.length() == 0) {
			return;
		}
		try {
			Float.parseFloat(arg);
		} catch (NumberFormatException e) {
			// For example, "1a" becomes "20.0". This setText fires Modify again, but the new text
			// parses, so the handler only recurses one level.
			widget.setText(Float.toString(defaultValue));
		}
	}
	
	@Override
	protected boolean pageCommit() {
		IPreferences preferences = getPreferences();
		// Stores the raw field text, not a parsed float. Validation on each edit keeps the text
		// parseable or empty, so getFloat can read it back (an empty text as its default).
		preferences.node(PREFERENCE_NODE_ARG).put("borderBottom", borderTextBottom.getText()); //$NON-NLS-1$
		preferences.node(PREFERENCE_NODE_ARG).put("borderTop", borderTextTop.getText()); //$NON-NLS-1$
		preferences.node(PREFERENCE_NODE_ARG).put("borderLeft", borderTextLeft.getText()); //$NON-NLS-1$
		preferences.node(PREFERENCE_NODE_ARG).put("borderRight", borderTextRight.getText()); //$NON-NLS-1$
		// The four values are put before the superclass commit runs, and its result is returned as
		// this page's result.
		return super.pageCommit();
	}
}
