/*
 * Edits a page-range string through up to five radio buttons picked by a bit mask of SHOW_* flags:
 * the keywords "all", "first", "last" and "current", plus a NumericRangeViewer for a single page.
 * The stored value is zero-based while the field shows a one-based page, so basicUpdateView adds
 * one and getPageRange subtracts one. initMemberVariables reads the flag mask and builds the
 * shared selection listener, and createControl uses both. basicUpdateView maps the value onto a
 * radio, and getValue pulls the radio state back through basicUpdateModel.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.number.NumberInstance;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * An editor for page range sets.
 */
public class RangeViewer extends Viewer<String> {
	/**
	 * Page shown in the numeric field whenever no numeric range is selected or the stored number
	 * cannot be parsed.
	 */
	protected static final String DEFAULT_PAGENUMBER = "1"; //$NON-NLS-1$

	/**
	 * Flags are combined with OR; each one enables the radio at index 0 to 4 in radioButtons, in
	 * the order ALL, FIRST, LAST, CURRENT, RANGE.
	 */
	public static final int SHOW_ALL = 1;

	public static final int SHOW_FIRST = 2;

	public static final int SHOW_LAST = 4;

	public static final int SHOW_CURRENT = 8;

	public static final int SHOW_RANGE = 16;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IRangeContext rangeContext;

	/**
	 * Combination of SHOW_* bits; it stays 0, and no radio is created, when the constructor passes
	 * no flags.
	 */
	private int showFlags;

	/**
	 * Always five slots indexed like the SHOW_* flags; a slot is null when its flag is not set, so
	 * each access first checks the flag or null.
	 */
	private Button[] radioButtons;

	/**
	 * Created only when SHOW_RANGE is set, otherwise null.
	 */
	private NumericRangeViewer cNumericRange;

	private Listener listenChange;

	public RangeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public RangeViewer(Composite parent, int style, int flags) {
		super(parent, style, Integer.valueOf(flags));
	}

	protected RangeViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	/**
	 * Selects the button at index and clears all others, skipping null slots; if the slot at index
	 * is null, every button ends up cleared.
	 */
	protected void basicSelectRadio(int index) {
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				radioButtons[i].setSelection(i == index);
			}
		}
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		basicSetValue(getPageRange());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The numeric field is reset to disabled and page 1 first, so a leftover number does not
		// survive a switch to a keyword.
		String pageRange = basicGetValue();
		if (cNumericRange != null) {
			cNumericRange.setEnabled(false);
			cNumericRange.setValue(new NumberInstance(DEFAULT_PAGENUMBER));
		}
		if ((showFlags & SHOW_ALL) != 0 && pageRange.equals("all")) { //$NON-NLS-1$
			basicSelectRadio(0);
		} else if ((showFlags & SHOW_FIRST) != 0 && pageRange.equals("first")) { //$NON-NLS-1$
			basicSelectRadio(1);
		} else if ((showFlags & SHOW_LAST) != 0 && pageRange.equals("last")) { //$NON-NLS-1$
			basicSelectRadio(2);
		} else if ((showFlags & SHOW_CURRENT) != 0 && pageRange.equals("current")) { //$NON-NLS-1$
			basicSelectRadio(3);
		} else if ((showFlags & SHOW_RANGE) != 0 && StringTools.isNumeric(pageRange)) {
			basicSelectRadio(4);
			cNumericRange.setEnabled(true);
			try {
				cNumericRange.setValue(NumberParser.parseInteger(pageRange).increment(1));
			} catch (IOException e) {
				cNumericRange.setValue(new NumberInstance(DEFAULT_PAGENUMBER));
			}
		} else if (radioButtons[0] != null) {
			basicSelectRadio(0);
		} else if (radioButtons[1] != null) {
			basicSelectRadio(1);
		} else if (radioButtons[2] != null) {
			basicSelectRadio(2);
		} else if (radioButtons[3] != null) {
			basicSelectRadio(3);
		} else if (radioButtons[4] != null) {
			basicSelectRadio(4);
			cNumericRange.setEnabled(true);
			cNumericRange.setValue(new NumberInstance(DEFAULT_PAGENUMBER));
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, SWT.NONE);
		radioButtons = new Button[5];
		// Two columns: keyword radios span both, the range radio sits in the first and the numeric
		// field fills the second.
		panel.setLayout(new GridLayout(2, false));
		if ((showFlags & SHOW_ALL) != 0) {
			radioButtons[0] = new Button(panel, SWT.RADIO);
			radioButtons[0].setText(Msg.getString("RangeViewer.radio.label.all", new Object[0])); //$NON-NLS-1$
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			radioButtons[0].setLayoutData(data);
		}
		if ((showFlags & SHOW_FIRST) != 0) {
			radioButtons[1] = new Button(panel, SWT.RADIO);
			radioButtons[1].setText(Msg.getString("RangeViewer.radio.label.first", new Object[0])); //$NON-NLS-1$
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			radioButtons[1].setLayoutData(data);
		}
		if ((showFlags & SHOW_LAST) != 0) {
			radioButtons[2] = new Button(panel, SWT.RADIO);
			radioButtons[2].setText(Msg.getString("RangeViewer.radio.label.last", new Object[0])); //$NON-NLS-1$
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			radioButtons[2].setLayoutData(data);
		}
		if ((showFlags & SHOW_CURRENT) != 0) {
			radioButtons[3] = new Button(panel, SWT.RADIO);
			radioButtons[3].setText(Msg.getString("RangeViewer.radio.label.current", new Object[0])); //$NON-NLS-1$
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			radioButtons[3].setLayoutData(data);
		}
		if ((showFlags & SHOW_RANGE) != 0) {
			radioButtons[4] = new Button(panel, SWT.RADIO);
			radioButtons[4].setText(Msg.getString("RangeViewer.radio.label.range", new Object[0])); //$NON-NLS-1$
			GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			radioButtons[4].setLayoutData(data);
			cNumericRange = new NumericRangeViewer(panel, SWT.BORDER);
			data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			cNumericRange.getControl().setLayoutData(data);
		}
		// Each existing radio reports to listenChange, which is assigned in initMemberVariables.
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				radioButtons[i].addListener(SWT.Selection, listenChange);
			}
		}
		return panel;
	}

	@Override
	protected String defaultValue() {
		return "all";
	}

	protected String getPageRange() {
		// Flag tests come first so null slots are never read; with no selected radio the result
		// falls back to "all".
		if ((showFlags & SHOW_ALL) != 0 && radioButtons[0].getSelection()) {
			return "all"; //$NON-NLS-1$
		} else if ((showFlags & SHOW_FIRST) != 0 && radioButtons[1].getSelection()) {
			return "first"; //$NON-NLS-1$
		} else if ((showFlags & SHOW_LAST) != 0 && radioButtons[2].getSelection()) {
			return "last"; //$NON-NLS-1$
		} else if ((showFlags & SHOW_CURRENT) != 0 && radioButtons[3].getSelection()) {
			return "current"; //$NON-NLS-1$
		} else if ((showFlags & SHOW_RANGE) != 0 && radioButtons[4].getSelection()) {
			// Turns the one-based page back into a zero-based string, so page 5 becomes "4".
			return cNumericRange.getValue().increment(-1).toString();
		} else {
			return "all";
		}
	}

	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	@Override
	public String getValue() {
		// Copies the radio and field state into the model before returning it.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		listenChange = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Enables the numeric field only when the range radio fires the event; any keyword
				// radio disables it.
				if (event.widget == radioButtons[0] || event.widget == radioButtons[1] || event.widget == radioButtons[2]
						|| event.widget == radioButtons[3]) {
					if (cNumericRange != null) {
						cNumericRange.setEnabled(false);
					}
				} else if (event.widget == radioButtons[4]) {
					cNumericRange.setEnabled(true);
				}
			}
		};
		// The first constructor argument, when present, is the Integer flag mask.
		if (args.length > 0) {
			showFlags = ((Integer) args[0]).intValue();
		}
	}

	public void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// The numeric field follows the viewer's enabled state regardless of which radio is
		// selected.
		if (cNumericRange != null) {
			cNumericRange.setEnabled(isEnabled());
		}
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				radioButtons[i].setEnabled(isEnabled());
			}
		}
	}
}
