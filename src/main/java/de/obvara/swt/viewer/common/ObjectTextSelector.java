/*
 * Edits a single object through a text field plus an optional row of push buttons chosen by a bit
 * mask. Typed text is parsed with the current Format and, if validate accepts it, stored without
 * rewriting the field. basicUpdateView goes the other way: it formats the value into the field and
 * refreshes enablement. The buttons call hooks (onSelect, onCreate, onEdit, onClear) that
 * subclasses override to supply or change the object; the first three supply nothing by default.
 * The flags arrive as the first init argument and must be stored before createControl reads them
 * to decide which listeners and buttons exist.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * An minimal selector / editor for a single object.
 * 
 */
public abstract class ObjectTextSelector<T> extends Viewer<T> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Flags are distinct bits combined with |. For example, SELECTABLE | TEXT_EDITABLE, the
	 * default of the two-argument constructor, is 12 and gives an editable field with only the
	 * select button.
	 */
	public static final int DELETEABLE = 1 << 1;

	public static final int SELECTABLE = 1 << 2;

	public static final int TEXT_EDITABLE = 1 << 3;

	public static final int CREATEABLE = 1 << 4;

	public static final int EDITABLE = 1 << 0;

	public static final int NONE = 0;

	private Format format;

	private Text text;

	private int buttonFlags;

	private Button btnDelete;

	private Button btnEdit;

	private Button btnCreate;

	private Button btnSelect;

	private Composite panel;

	private Composite buttonPanel;

	/**
	 * Buttons in creation order: select, create, edit, delete, each present only when its flag is
	 * set.
	 */
	private List<Button> buttons;

	/**
	 * Construct an empty editor.
	 * 
	 * @param parent
	 * @param style
	 */
	protected ObjectTextSelector(Composite parent, int style) {
		this(parent, style, SELECTABLE | TEXT_EDITABLE);
	}

	/**
	 * Construct an empty editor.
	 * 
	 * @param parent
	 * @param style
	 * @param buttonFlags
	 */
	protected ObjectTextSelector(Composite parent, int style,
			int buttonFlags) {
		super(parent, style, buttonFlags);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		getText().setText(formatValue(getValue()));
		updateEnablement();
	}

	protected Button createButton(String text, String tip, String imagePath,
			SelectionListener listener) {
		Button btn = new Button(buttonPanel, SWT.PUSH);
		buttons.add(btn);
		btn.setImage(SWTTools.getImage(imagePath, getClass(), null,
				EnumIconSize.SMALL, panel.getDisplay(), true));
		btn.setToolTipText(tip);
		btn.addSelectionListener(listener);
		return btn;
	}

	protected void createButtons() {
		buttons = new ArrayList<Button>();
		if (isSelectable()) {
			btnSelect = createButton("", getTipSelect(),
					"icons/object_selector_select", new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							T obj = onSelect();
							if (obj != null) {
								setValue(obj);
							}
						}
					});
		}
		if (isCreatable()) {
			btnCreate = createButton("", getTipCreate(),
					"icons/object_selector_create", new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Create chains two hooks: a new object from onCreate goes through
							// onEdit with create true. Either hook returning null leaves the value
							// unchanged.
							T obj = onCreate();
							if (obj != null) {
								obj = onEdit(obj, true);
							}
							if (obj != null) {
								setValue(obj);
							}
						}
					});
		}
		if (isEditable()) {
			btnEdit = createButton("", getTipEdit(),
					"icons/object_selector_edit", new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The object returned by onEdit is not stored here, so an edit shows
							// only through changes made to the current object itself.
							onEdit(getValue(), false);
						}
					});
		}
		if (isDeleteable()) {
			btnDelete = createButton("", getTipDelete(),
					"icons/object_selector_clear", new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							onClear();
						}
					});
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		panel = new Composite(parent, style);
		// Two columns: the text field takes the spare width, and the buttons share the second
		// column side by side under the FillLayout.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);

		text = new Text(panel, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText("");

		buttonPanel = new Composite(panel, SWT.NONE);
		FillLayout buttonLayout = new FillLayout();
		buttonPanel.setLayout(buttonLayout);

		// Without TEXT_EDITABLE no key, modify or focus listeners are attached, and
		// updateEnablement keeps the field disabled as well.
		if (isTextEditable()) {
			text.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					if ((event.keyCode == 'a')
							&& ((event.stateMask & SWT.CTRL) != 0)) {
						text.selectAll();
					}
				}
			});
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					onModify();
				}
			});
			text.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					onFocusGained();
				}

				public void focusLost(FocusEvent e) {
					onFocusLost();
				}
			});
		}
		createButtons();

		return panel;
	}

	protected Format createFormat() {
		return new PlainFormat();
	}

	protected String formatValue(Object value) {
		return getFormat().format(value);
	}

	public Format getFormat() {
		return format;
	}

	public Text getText() {
		return text;
	}

	protected String getTipCreate() {
		return Msg.getString("ObjectTextSelector.btnCreate.tip");
	}

	protected String getTipDelete() {
		return Msg.getString("ObjectTextSelector.btnDelete.tip");
	}

	protected String getTipEdit() {
		return Msg.getString("ObjectTextSelector.btnEdit.tip");
	}

	protected String getTipSelect() {
		return Msg.getString("ObjectTextSelector.btnSelect.tip");
	}

	@Override
	protected void init() {
		super.init();
		setFormat(createFormat());
	}

	@Override
	protected void initMemberVariables(Object... initArgs) {
		super.initMemberVariables(initArgs);
		// The second constructor passes the flags as the varargs init argument, and they are
		// unboxed here.
		buttonFlags = (Integer) initArgs[0];
	}

	public boolean isCreatable() {
		return (buttonFlags & CREATEABLE) != 0;
	}

	public boolean isDeleteable() {
		return (buttonFlags & DELETEABLE) != 0;
	}

	public boolean isEditable() {
		return (buttonFlags & EDITABLE) != 0;
	}

	/**
	 * Per-control enablement hooks, all following isEnabled() by default, so a subclass can
	 * disable one button alone.
	 */
	protected boolean isEnabledCreate() {
		return isEnabled();
	}

	protected boolean isEnabledDelete() {
		return isEnabled();
	}

	protected boolean isEnabledEdit() {
		return isEnabled();
	}

	protected boolean isEnabledSelect() {
		return isEnabled();
	}

	protected boolean isEnabledText() {
		return isEnabled();
	}

	public boolean isSelectable() {
		return (buttonFlags & SELECTABLE) != 0;
	}

	public boolean isTextEditable() {
		return (buttonFlags & TEXT_EDITABLE) != 0;
	}

	protected void onClear() {
		setValue(null);
	}

	protected T onCreate() {
		return null;
	}

	protected T onEdit(T obj, boolean create) {
		return obj;
	}

	@Override
	protected void onFocusGained() {
		super.onFocusGained();
		getText().selectAll();
	}

	protected void onModify() {
		// Runs on every change to the field, so the value tracks each keystroke.
		Object value = parseValue(getText().getText());
		if (validate(value)) {
			// don't change the "view" while typing!!
			basicSetValue((T) value);
		}
	}

	protected T onSelect() {
		return null;
	}

	@SuppressWarnings("unchecked")
	protected T parseValue(String text) {
		// Empty text maps to the default value instead of going through the format.
		if (StringTools.isEmpty(text)) {
			return defaultValue();
		}
		try {
			// With the default PlainFormat the whole text is consumed, so "abc" comes back as the
			// string "abc" and no exception arises. A format that leaves the index at 0 makes
			// parseObject throw, which yields null.
			return (T) getFormat().parseObject(text);
		} catch (ParseException e) {
			// parse failed
			return null;
		}
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	@Override
	protected void updateEnablement() {
		// Buttons whose flag was not set were never created and stay null, so each one is checked
		// before use.
		if (btnCreate != null) {
			btnCreate.setEnabled(isEnabledCreate());
		}
		if (btnDelete != null) {
			btnDelete.setEnabled(isEnabledDelete());
		}
		if (btnEdit != null) {
			btnEdit.setEnabled(isEnabledEdit());
		}
		if (btnSelect != null) {
			btnSelect.setEnabled(isEnabledSelect());
		}
		if (text != null) {
			// The field is enabled only when its flag allows typing and the per-control hook
			// agrees.
			text.setEnabled(isTextEditable() && isEnabledText());
		}
	}

	protected boolean validate(Object value) {
		return true;
	}

}
