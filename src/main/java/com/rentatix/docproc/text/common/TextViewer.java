/*
 * Shows a text document in an SWT StyledText editor and writes the user's edits back into the
 * document's Text. createComponent lays the control out to fill the parent part and loads the
 * current value. It writes the control's text back after each key release and registers the
 * control as this processor's component. A Courier font is created for each control and released
 * when that control is disposed.
 */
package com.rentatix.docproc.text.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.document.text.ITextDocument;
import com.rentatix.document.text.Text;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.factory.IFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TextViewer extends
		DocumentViewPartProcessor<ITextDocument<Text>, Text> implements
		IApplicationSubject<DocumentViewPartProcessor<ITextDocument<Text>, Text>> {

	public TextViewer(IFactory processorFactory,

	ITextDocument document) {
		super(processorFactory, document);
	}

	@Override
	public void createComponent(IComponent part) {
		Composite parent = (Composite) part.getImpl();
		GridLayout innerLayout = new GridLayout(1, false);
		innerLayout.marginHeight = 0;
		innerLayout.marginWidth = 0;
		innerLayout.horizontalSpacing = 0;
		innerLayout.verticalSpacing = 0;
		parent.setLayout(innerLayout);
		final StyledText textControl = new StyledText(parent, SWT.MULTI
				| SWT.HORIZONTAL | SWT.V_SCROLL | SWT.BORDER);
		// MOD1 is Ctrl on most platforms and Command on macOS, so the usual select-all shortcut
		// works in the editor.
		textControl.setKeyBinding(SWT.MOD1 + 'a', ST.SELECT_ALL);
		GridData controlLayoutData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		textControl.setLayoutData(controlLayoutData);
		String value = ((Text) ((ITextDocument) getDocument()).getImpl())
				.getValue();
		// A null document value is shown as an empty editor, because StyledText.setText rejects
		// null.
		textControl.setText(value == null ? "" : value); //$NON-NLS-1$
		textControl.addKeyListener(new KeyAdapter() {
			/**
			 * @see KeyListener#keyReleased(KeyEvent)
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				// Copies the full control text on every key release, including arrow or modifier
				// keys, so the Text value matches what is shown.
				myImpl().setValue(textControl.getText());
			}
		});
		FontData fontData = new FontData("Courier", 10, SWT.NORMAL); //$NON-NLS-1$
		// The font belongs to this control: each createComponent call allocates one here, and the
		// dispose listener below frees it.
		final Font font = new Font(parent.getDisplay(), fontData);
		textControl.setFont(font);
		textControl.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				font.dispose();
			}
		});
		setComponent(new SWTComponent(textControl));
	}

	public String getIconName() {
		return "icons/textviewer";
	}

	protected ITextDocument myDocument() {
		return (ITextDocument) getDocument();
	}

	protected Text myImpl() {
		return (Text) ((ITextDocument) getDocument()).getImpl();
	}

}
