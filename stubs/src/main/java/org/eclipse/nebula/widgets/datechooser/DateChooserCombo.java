// Stand-in for the Eclipse Nebula DateChooserCombo (org.eclipse.nebula.widgets.datechooser.DateChooserCombo), as a plain SWT composite.
package org.eclipse.nebula.widgets.datechooser;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A date field: a text in the default locale's date format and a button that opens a calendar
 * popup. The value is the date the text holds, or null when the text is empty or does not parse.
 */
public class DateChooserCombo extends Composite {

	/** The text field of the combo. */
	protected FormattedText formattedText;

	private final DateFormat format = DateFormat.getDateInstance();

	private final Button button;

	private Date value;

	private boolean updating;

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style & ~SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		Text text = new Text(this, SWT.SINGLE | (style & SWT.BORDER));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		formattedText = new FormattedText(text);
		text.addListener(SWT.Modify, e -> {
			if (!updating) {
				value = parse(text.getText());
			}
		});
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));
		button.addListener(SWT.Selection, e -> openPopup());
	}

	private Date parse(String string) {
		if (string == null || string.trim().isEmpty()) {
			return null;
		}
		try {
			return format.parse(string.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Unlike the Nebula widget, whose popup holds Nebula's own DateChooser calendar, this stub
	 * opens an SWT DateTime calendar in a tool shell placed just below the combo. A date is taken
	 * only on its default selection, which disposes the popup and goes through setValue. Losing
	 * focus disposes the popup without changing the value.
	 */
	private void openPopup() {
		Shell popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL);
		popup.setLayout(new GridLayout());
		DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		Calendar current = Calendar.getInstance();
		if (value != null) {
			current.setTime(value);
		}
		calendar.setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		calendar.addListener(SWT.DefaultSelection, e -> {
			Calendar chosen = Calendar.getInstance();
			chosen.clear();
			chosen.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
			popup.dispose();
			setValue(chosen.getTime());
			formattedText.getControl().setFocus();
		});
		popup.addListener(SWT.Deactivate, e -> popup.dispose());
		popup.pack();
		Rectangle bounds = getBounds();
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		popup.setLocation(location);
		popup.open();
	}

	public void addModifyListener(ModifyListener listener) {
		checkWidget();
		formattedText.getControl().addModifyListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		checkWidget();
		formattedText.getControl().removeModifyListener(listener);
	}

	public Date getValue() {
		checkWidget();
		return value;
	}

	/**
	 * Sets the date and shows it formatted; null empties the field.
	 */
	public void setValue(Date date) {
		checkWidget();
		value = date;
		updating = true;
		try {
			formattedText.getControl().setText(date == null ? "" : format.format(date));
		} finally {
			updating = false;
		}
	}

	public String getText() {
		checkWidget();
		return formattedText.getControl().getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		formattedText.getControl().setEnabled(enabled);
		button.setEnabled(enabled);
	}
}
