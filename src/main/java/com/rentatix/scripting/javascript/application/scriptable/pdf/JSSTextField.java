/*
 * Exposes a text form field to scripts. Getters read the wrapped field's quadding, maximum length
 * and field flags, and setters write them but refuse flag combinations the code treats as
 * incompatible. Changing alignment or password rebuilds the field's appearance through the
 * document facade. browseForFileToSubmit opens a file dialog on the UI toolkit and stores the
 * chosen path as the field value.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import com.rentatix.claptz.common.ui.UITools;

import de.obvara.pdf.pd.PDAFTextField;
import de.obvara.tools.ui.Toolkit;

public class JSSTextField extends JSSField {
	public static JSSTextField create(PDAFTextField textField) {
		return new JSSTextField(textField);
	}

	protected JSSTextField(PDAFTextField wrapper) {
		super(wrapper);
	}

	/**
	 * Only a field with the fileSelect flag may browse. The dialog runs through invokeNow, and
	 * cancelling it leaves the current value as it is.
	 */
	public void browseForFileToSubmit() {
		if (!getFileSelect()) {
			throw new RuntimeException("Cannot browse or file on field '"
					+ getName() + "'");
		}
		final String[] filetypes = new String[] { "*.*" };
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				String filename = UITools.queryFilenameLoad(null, filetypes,
						filetypes, null);
				if (filename == null) {
					return;
				}
				setValue(filename);
			}
		});
	}

	/**
	 * Quadding 0, 1 and 2 map to left, center and right, and any other value gives null.
	 */
	public String getAlignment() {
		int quadding = getField().getQuadding();
		switch (quadding) {
		case 0:
			return "left";
		case 1:
			return "center";
		case 2:
			return "right";
		default:
			return null;
		}
	}

	public Integer getCharLimit() {
		return getField().getMaxLen();
	}

	@Override
	public String getClassName() {
		return "JSSTextField";
	}

	public boolean getComb() {
		return getField().isComb();
	}

	public boolean getDoNotScroll() {
		return getField().getFieldFlags().isDoNotScroll();
	}

	public boolean getFileSelect() {
		return getField().getFieldFlags().isFileSelect();
	}

	public boolean getMultiline() {
		return getField().isMultiline();
	}

	public boolean getPassword() {
		return getField().getFieldFlags().isPassword();
	}

	protected PDAFTextField getTextField() {
		return (PDAFTextField) getField();
	}

	public String getType() {
		return "text";
	}

	@Override
	protected void publish() {
		super.publish();
		defineFunctionProperties(
				new String[] { "browseForFileToSubmit" },
				JSSTextField.class, 2);

		defineProperty("alignment",
				JSSTextField.class, 2);

		defineProperty("multiline",
				JSSTextField.class, 2);
		defineProperty("charLimit",
				JSSTextField.class, 2);
		defineProperty("comb",
				JSSTextField.class, 2);
		defineProperty("password",
				JSSTextField.class, 2);
		defineProperty("fileSelect",
				JSSTextField.class, 2);
		defineProperty(
				"doNotScroll", JSSTextField.class, 2);
	}

	/**
	 * An unknown string leaves the quadding unchanged, but the appearance is still rebuilt.
	 */
	public void setAlignment(String alignment) {
		if ("left".equals(alignment)) {
			getField().setQuadding(0);
		}
		else if ("center".equals(alignment)) {
			getField().setQuadding(1);
		}
		else if ("right".equals(alignment)) {
			getField().setQuadding(2);
		}
		getDoc().createAppearance(getField(), false);
	}

	public void setCharLimit(Object charLimit) {
		getField().setMaxLength((Integer) charLimit);
	}

	/**
	 * Comb is refused on multiline, password or file-select fields. Switching it on also sets
	 * doNotScroll, while switching it off leaves doNotScroll as it was.
	 */
	public void setComb(boolean combOnOff) {
		if (combOnOff
				&& (getMultiline() || getPassword() || getFileSelect())) {
			throw new RuntimeException(
					"Cannot set comb flag on field '" + getName() + "'");
		}
		getField().setComb(combOnOff);
		if (combOnOff) {
			getField().setDoNotScroll(true);
		}
	}

	public void setDoNotScroll(boolean onOff) {
		getField().getFieldFlags().setDoNotScroll(onOff);
	}

	/**
	 * Setting the flag is refused when the field is multiline, is a password field, has a
	 * character limit or has a default value. Clearing the flag is never refused.
	 */
	public void setFileSelect(boolean onOff) {
		if (onOff && (getMultiline() || getPassword() || getCharLimit() != null
				|| !getField().cosGetDefaultValue().isNull())) {
			throw new RuntimeException("Cannot set fileSelect flag on field '"
					+ getName() + "'");
		}
		getField().getFieldFlags().setFileSelect(onOff);
	}

	public void setMultiline(boolean onOff) {
		getField().setMultiline(onOff);
	}

	/**
	 * The appearance is rebuilt so the displayed field matches the new flag.
	 */
	public void setPassword(boolean onOff) {
		getField().getFieldFlags().setPassword(onOff);
		getDoc().createAppearance(getField(), false);
	}
}
