/*
 * Registers the PDF application's process-wide handlers once the container calls perform after
 * construction: the form handler factory, annotation presentation support, the signature widget
 * handler and a password provider. It then hands two tasks to the shared executor so a set of PDF
 * model and viewer classes gets loaded in the background while perform itself returns at once.
 */
package com.rentatix.application.pdf;

import com.rentatix.application.pdf.annotation.kernel.PDAnnotationPresentationSupportFactory;
import com.rentatix.application.pdf.annotation.widget.WidgetSignatureHandler;
import com.rentatix.application.pdf.annotation.widget.WidgetSignatureWizardHandler;
import com.rentatix.claptz.tools.ui.swt.SWTPasswordProvider;
import com.rentatix.processor.document.pdf.common.PDFPrinter;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.acroform.StandardFormHandlerFactory;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.crypt.IPasswordProvider;
import de.obvara.pdf.crypt.PasswordProvider;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.presentation.common.PresentationSupportFactory;

import javax.annotation.PostConstruct;

public class InstallPDFApplication {

	@PostConstruct
	public void perform() {

        FormHandlerFactory.set(new StandardFormHandlerFactory());
		
        // Adds the annotation presentation support to the global factory, so annotations can find
        // their presentation through it.
        PresentationSupportFactory.get().registerPresentationSupportFactory(PDAnnotationPresentationSupportFactory.get());

        // a click on an empty signature field opens the signer wizard for it
        WidgetSignatureHandler.set(new WidgetSignatureWizardHandler());

        // map claptz password provider
        PasswordProvider.set(new IPasswordProvider(){
			// One SWT provider is created with the adapter and asked again on every getPassword
			// call.
			de.obvara.tools.authenticate.IPasswordProvider real = new SWTPasswordProvider();
			
			public char[] getPassword() {
				// The SWT provider's answer is passed through CryptoTools.getChars to get the char
				// array the PDF crypto interface expects.
				return CryptoTools.getChars(real.getPassword(), null);
			}});

		// load of some classes after start...
        Executor.get().submit(new Runnable() {
        	public void run() {
        		// Referencing a class literal makes the JVM load that class on the executor
        		// thread; toString only turns the literal into a valid statement.
        		COSDocument.class.toString();
        		COSArray.class.toString();
        		COSDictionary.class.toString();
        		PDDocument.class.toString();
        		PDPage.class.toString();
        		PDAcroFormField.class.toString();
        		PDAnnotation.class.toString();
        	}
        });
        
		// load of some classes after start...
        Executor.get().submit(new Runnable() {
        	public void run() {
        		PDFViewer.class.toString();
        		PDFPrinter.class.toString();
        	}
        });		
	}

}
