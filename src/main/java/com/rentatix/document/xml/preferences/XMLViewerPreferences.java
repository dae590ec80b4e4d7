/*
 * Edits the XML viewer's display settings: three checkboxes (comments, XML characters, closing
 * tags) and a spinner for the expand level. Each setting lives in the preferences node
 * args/<setting> under the key "visible". createControl copies those stored values into the
 * widgets, and pageCommit writes the widget states back before delegating to the superclass.
 * getPreferencesSupport supplies the XMLViewerFactory found through Outlet as this page's
 * preferences support. The static helpers read the same two-level layout from an IArgs tree.
 */
package com.rentatix.document.xml.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.docproc.xml.common.XMLViewerFactory;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class XMLViewerPreferences extends CommonPreferencesPage {
	public static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The one key used inside every setting node, including the expand-level node, which stores an
	 * integer under it.
	 */
	public final static String PREFERENCE_NODE_ARG_VISIBLE = "visible"; //$NON-NLS-1$
	public static final String PREFERENCE_NODE_COMMENTS = "comments"; //$NON-NLS-1$
	public static final String PREFERENCE_NODE_XMLCHARACTERS = "xmlCharacters"; //$NON-NLS-1$
	public static final String PREFERENCE_NODE_CLOSINGTAGS = "closingTags"; //$NON-NLS-1$
	public final static String PREFERENCE_NODE_EXPANDLEVEL = "expandLevel";

	private Button showComments;
	private Button showXMLCharacters;
	private Button showClosingTag;
	private Spinner expandLevel;

	/**
	 * Looks up the sub-arguments under nodesString, passing a fresh Args as the fallback, then
	 * reads valueString with true as getBool's default, so an unset flag reads as enabled.
	 */
	public static boolean getBoolean(IArgs args, String nodesString,
	    String valueString) {

		return ArgTools
		    .getBool(ArgTools.getArgs(args, nodesString, Args.create()),
		        valueString, true);

	}

	/**
	 * Same lookup as getBoolean, but the default is -1, which is also the spinner's minimum on
	 * this page.
	 */
	public static int getInt(IArgs args, String nodesString, String valueString) {

		return ArgTools.getInt(ArgTools.getArgs(args, nodesString,
		    Args.create()), valueString, -1);

	}

	protected Composite composite;

	public XMLViewerPreferences() {
		super(Msg.getString("XMLViewerPreferences.Type")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// Fetched once, and each of the four widgets reads its initial value from the "args" child
		// of this node.
		IPreferences basePrefs = getPreferences();
		GridData gd;

		showComments = new Button(composite, SWT.CHECK);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// Each checkbox spans both columns to take a full row, while the expand-level label and
		// spinner share one row.
		gd.horizontalSpan = 2;
		showComments.setLayoutData(gd);
		showComments.setText(Msg.getString("XMLViewerPreferences.ShowComments")); //$NON-NLS-1$
		showComments.setSelection(basePrefs.node("args") //$NON-NLS-1$
		    .node(PREFERENCE_NODE_COMMENTS).getBoolean(
		        PREFERENCE_NODE_ARG_VISIBLE));

		showXMLCharacters = new Button(composite, SWT.CHECK);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = 2;
		showXMLCharacters.setLayoutData(gd);
		showXMLCharacters
		    .setText(Msg.getString("XMLViewerPreferences.ShowXMLCharacters")); //$NON-NLS-1$
		showXMLCharacters.setSelection(basePrefs.node("args") //$NON-NLS-1$
		    .node(PREFERENCE_NODE_XMLCHARACTERS).getBoolean(
		        PREFERENCE_NODE_ARG_VISIBLE));

		showClosingTag = new Button(composite, SWT.CHECK);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = 2;
		showClosingTag.setLayoutData(gd);
		showClosingTag
		    .setText(Msg.getString("XMLViewerPreferences.ShowClosingTags")); //$NON-NLS-1$
		showClosingTag.setSelection(basePrefs.node("args") //$NON-NLS-1$
		    .node(PREFERENCE_NODE_CLOSINGTAGS).getBoolean(
		        PREFERENCE_NODE_ARG_VISIBLE));
		
		Label expandLevelLabel = new Label(composite, SWT.NONE);
		expandLevelLabel.setText(Msg.getString("XMLViewerPreferences.ExpandLevel")); //$NON-NLS-1$
		expandLevel = new Spinner(composite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		expandLevel.setLayoutData(gd);
		// Read as a raw string rather than an int, so an absent or unparsable value can fall back
		// to -1 below.
		String preferenceValue = basePrefs.node("args") //$NON-NLS-1$
		    .node(PREFERENCE_NODE_EXPANDLEVEL).get(
		        PREFERENCE_NODE_ARG_VISIBLE);
		// Example: a stored "3" yields 3, while "abc" throws inside parseInt and leaves -1.
		int value = -1;
		if (preferenceValue != null && preferenceValue != ""){
			 try{
				 value = Integer.parseInt(preferenceValue);
			 } catch (NumberFormatException e) {	}
		}
		expandLevel.setDigits(0);
		expandLevel.setIncrement(1);
		// With -1 allowed, the range is -1 to 100.
		expandLevel.setMinimum(-1);
		expandLevel.setMaximum(100);
		expandLevel.setPageIncrement(10);
		// Must come after setMinimum, because SWT clamps the selection into the current range, and
		// the default minimum of 0 would turn -1 into 0.
		expandLevel.setSelection(value);
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Finds the factory by its fully qualified class name and casts the result, so a lookup
		// result of another type fails here.
		return (XMLViewerFactory) Outlet.get().lookupFactory(
		    "com.rentatix.docproc.xml.common.XMLViewerFactory"); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		IPreferences basePrefs = getPreferences();
		// Each checkbox's boolean goes back to the same node and key it was read from in
		// createControl.
		basePrefs.node("args").node(PREFERENCE_NODE_COMMENTS).put( //$NON-NLS-1$
		    PREFERENCE_NODE_ARG_VISIBLE, showComments.getSelection());
		basePrefs.node("args").node(PREFERENCE_NODE_XMLCHARACTERS).put( //$NON-NLS-1$
		    PREFERENCE_NODE_ARG_VISIBLE, showXMLCharacters.getSelection());
		basePrefs.node("args").node(PREFERENCE_NODE_CLOSINGTAGS).put( //$NON-NLS-1$
		    PREFERENCE_NODE_ARG_VISIBLE, showClosingTag.getSelection());
		// Stored as an int under the same key; createControl later reads it back as a string and
		// parses it.
		basePrefs.node("args").node(PREFERENCE_NODE_EXPANDLEVEL).put( //$NON-NLS-1$
		    PREFERENCE_NODE_ARG_VISIBLE, expandLevel.getSelection());
		// Returns the superclass result once all four values have been put.
		return super.pageCommit();
	}

}
