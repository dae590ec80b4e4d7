/*
 * Read-only text viewer that decodes the document's raw bytes itself with a strict decoder and
 * paints every byte it cannot decode as a red question mark. createComponent builds the StyledText
 * and then fills it through initControls, which setEncoding reruns with a new charset. Running the
 * viewer launches a trusted assessment for the document, held in a field until stop releases it.
 * Activation and deactivation are reported on the status line.
 */
package de.obvara.stage.trusted.text.app;

import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.docproc.text.common.TextViewer;
import com.rentatix.document.text.ITextDocument;
import com.rentatix.trusted.assessment.TrustedAssessmentTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public final class TrustedTextViewer extends TextViewer {

	private static final IMessageBundle Msg = de.obvara.stage.trusted.text.app.PACKAGE.Messages;

	private static final IMessageBundle MsgShared = de.obvara.stage.trusted.PACKAGE.Messages;

	/**
	 * Charset name used by initControls; a name Charset.forName does not know makes it throw
	 * there.
	 */
	private String encoding;

	private IProcessor<?> trustedAssessment;

	public TrustedTextViewer(IFactory factory, ITextDocument document) {
		super(factory, document);
		this.encoding = document.getText().getEncoding();
	}

	@Override
	protected void basicActivate() {
		super.basicActivate();
		Reporter.get().reportStatus(
				MsgShared.getString("TrustedViewer.activated"),
				0);
	}

	@Override
	protected void basicDeactivate() {
		Reporter.get().reportStatus(
				MsgShared.getString("TrustedViewer.deactivated"),
				0);
		super.basicDeactivate();
	}

	@Override
	protected void basicRun() throws Exception {
		// The assessment is launched before the superclass runs so that it exists while the viewer
		// is running; basicStop releases it and clears the field.
		trustedAssessment = TrustedAssessmentTools
				.launchAssessment(getDocument());
		super.basicRun();
	}

	@Override
	protected void basicStop() throws Exception {
		TrustedAssessmentTools.releaseAssessment(trustedAssessment);
		trustedAssessment = null;
		super.basicStop();
	}

	@Override
	public void createComponent(IComponent component) {
		Composite panel = (Composite) component.getImpl();
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		StyledText text = new StyledText(panel, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.READ_ONLY);
		text.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		FontData fontData = new FontData("DejaVu Sans Mono",
				10, SWT.NORMAL);
		// The font is owned here, so it is disposed together with the text widget.
		final Font font = new Font(panel.getDisplay(), fontData);
		text.setFont(font);
		text.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		setComponent(new SWTComponent(text));
		// initControls reads the component that was just set, so it must come after setComponent.
		initControls();
	}

	public String getDescription() {
		return Msg.getString("TrustedTextViewer.Description");
	}

	public String getEncoding() {
		return encoding;
	}

	public String getIconName() {
		return "icons/trustedviewer";
	}

	public String getLabelPrefix() {
		return Msg.getString("TrustedTextViewer.Label");
	}

	private void initControls() {
		StyledText text = (StyledText) getComponent().getImpl();
		byte[] data =myDocument().getText().getBytes();
		ByteBuffer inBuffer = ByteBuffer.wrap(data);
		CharBuffer outBuffer = CharBuffer.wrap(new char[data.length]);
		// decode
		CharsetDecoder decoder = Charset.forName(getEncoding()).newDecoder();
		// REPORT makes decode stop at a bad sequence instead of substituting, leaving the input
		// positioned at its first byte so that the loop can mark it.
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		// decode char by char supporting marking
		List<StyleRange> markers = new ArrayList<StyleRange>();
		StyleRange marker = new StyleRange(0, 0, text.getDisplay()
				.getSystemColor(SWT.COLOR_RED), null);
		CoderResult result = decoder.decode(inBuffer, outBuffer, true);
		// Each pass skips one undecodable byte, writes '?' for it and records its output position
		// in a red StyleRange, merging adjacent positions. Example: the bytes A, bad, bad, B, bad
		// give the text A??B? and two markers, one at start 1 with length 2 and one at start 4
		// with length 1.
		while (result.isMalformed() || result.isUnmappable()) {
			// grow an existing marker
			if (outBuffer.position() == marker.start + marker.length) {
				marker.length++;
			} else {
				// only insert a marker if we were not malformed last time
				if (marker.length > 0) {
					markers.add(marker);
					marker = new StyleRange(outBuffer.position(), 1, text
							.getDisplay().getSystemColor(SWT.COLOR_RED), null);
				} else {
					// The initial marker is empty, so the first bad byte reuses it rather than
					// storing an empty range.
					marker.start = outBuffer.position();
					marker.length = 1;
				}
			}
			inBuffer.position(inBuffer.position() + 1);
			outBuffer.append('?');
			result = decoder.decode(inBuffer, outBuffer, true);
		}
		// Limit to what was written and rewind, so that toString returns only the decoded chars.
		outBuffer.limit(outBuffer.position());
		outBuffer.position(0);
		// The last open marker is stored only here, after the loop.
		if (marker.length > 0) {
			markers.add(marker);
		}
		// now set the data in the view
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		text.setText(outBuffer.toString());
		text.setStyleRanges(markers
				.toArray(new StyleRange[markers.size()]));
		text.setFont(text.getFont());
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
		initControls();
	}

}
