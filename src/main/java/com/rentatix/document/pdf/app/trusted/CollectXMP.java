/*
 * Supplies the XMP metadata aspect of a PDF lazily: assess only sets the label and icon, and the
 * anonymous Aspect subclass calls myCreateImpl when its implementation is created. The result is
 * the XMP document when metadata is present, and otherwise a composite statement holding one error
 * message.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.xmp.XMPStructure;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.message.IMessageBundle;

import org.jempbox.xmp.XMPMetadata;

public class CollectXMP extends CollectDocumentAspects {
	protected final static IMessageBundle Msg = PACKAGE.Messages;
	
	@Override
	public Aspect assess(final IDocument idoc) {
		Aspect aspect = new Aspect(idoc) {
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(idoc);
			}
		};
		aspect.setLabel(Msg.getString("CollectXMP.id"));
		aspect.setIconName("icons/branch");
		return aspect;
	}

	/**
	 * XMP data is read from the COS level of the document, and a null XMPMetadata selects the
	 * error branch.
	 */
	protected Object myCreateImpl(IDocument document) {
		XMPStructure xmpStructure = XMPStructure.createFromCos(
				((PDDocument) document.getImpl()).cosGetDoc());
		XMPMetadata xmpMetadata = xmpStructure.getXMPMetadata();
		if (xmpMetadata != null){
			return xmpMetadata.getXMPDocument();	
		}
		CompositeStatement statement = new CompositeStatement(this);
		statement.addStatement(new SimpleStatement(this, Msg.getString("CollectXMP.Error")));
		return statement;
	}
}
