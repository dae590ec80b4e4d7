/*
 * Extends the inherited image collection: each image statement gains a ShowPDImage action on the
 * image's indirect object, and image data comes from a real decode through ImageConverter.
 */
package de.obvara.stage.trusted.pdf.check;

import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.pdf2swt.ImageConverter;
import de.obvara.tools.assessment.SimpleStatement;

public class CollectImages extends com.rentatix.document.pdf.app.trusted.CollectImages {

	@Override
	protected void attachActions(final SimpleStatement statement, PDImage pdImage) {
		super.attachActions(statement, pdImage);
		statement.addAction(new ShowPDImage(pdImage.cosGetObject().getIndirectObject()));
	}

	@Override
	protected Object getImageData(PDImage pdImage) {
		// decoded image, or an error message if decoding fails
		ImageConverter converter = new ImageConverter();
		try {
			return converter.convertImage(pdImage);
		} catch (Exception e) {
			// Catching Exception also turns runtime failures from bad image data into the message
			// string.
			return Msg.getString("CollectImages.errorDecoding");
		}
	}

}
