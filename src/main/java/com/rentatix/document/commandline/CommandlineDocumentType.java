/*
 * Runs the commands in a command file instead of loading a document. Loading reads the locator's
 * text and evaluates it as a template with empty arguments. The result is split into tokens and
 * parsed into a commandline. A fresh CLIProcessor then runs it against the globally registered
 * option descriptors. Outcomes are logged with a result code and message. No creation path ever
 * returns a document.
 */
package com.rentatix.document.commandline;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.cli.CLICommandlineParser;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptorRegistry;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class CommandlineDocumentType extends CommonDocumentType {
    static public final String ID = "com.rentatix.document.commandline.CommandlineDocumentType"; //$NON-NLS-1$

    /**
     * Shared instance; the class keeps only static fields, so it has no per-instance state.
     */
    static public final IDocumentType INSTANCE = new CommandlineDocumentType();

    final private static IMessageBundle Msg = PACKAGE.Messages;

    private static ILogger Log = PACKAGE.Log;

    @Override
    protected IDocument basicCreateFromImpl(ILocator locator, Object source) {
        return null;
    }

    @Override
    protected IDocument basicCreateFromLocator(final ILocator locator, IArgs args) throws IOException {
        // Any exception from reading, evaluating or parsing is rewrapped as an IOException with
        // the original message, including the IOException already thrown by createCommandLine.
        // CLIException and runtime failures during execution are caught and logged in processSynch
        // instead.
        try {
            final ICLICommandline commandline = createCommandLine(locator);
            processCommandline(commandline);
            // The result code from processCommandline is not used, and the caller gets null, so
            // execution failures show up only in the log.
            return null;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    protected IDocument basicCreateNew(IArgs args) {
        return null;
    }

    protected ICLICommandline createCommandLine(ILocator locator) throws IOException {
        CLICommandlineParser parser = new CLICommandlineParser();
        try {
            // The locator content is expanded as a template before it is tokenized. The cast
            // assumes the evaluator yields a String; any other result type fails with
            // ClassCastException.
            String cl = (String) TemplateEvaluator.get().evaluate(LocatorTools.getString(locator), Args.create());
            return parser.parse(StringTools.parseCommandline(cl));
        } catch (EvaluationException e) {
            // Template errors are reported with the command file's full name, wrapping the
            // EvaluationException as the cause.
            throw new IOException("command file '" + locator.getFullName() + "' can not be evaluated", e);
        }
    }

    @Override
    protected String getBaseName(Object source) {
        return "Commandline Document";
    }

    @Override
    protected String getBaseType(Object source) {
        return "cli";
    }

    @Override
    protected String getDefaultDefaultExtension() {
        return "cli";
    }

    @Override
    protected String getDefaultDefaultMimeType() {
        return "application/x-claptz-commandline";
    }

    @Override
    public String getLabel() {
        return "Commandline";
    }

    /**
     * This hook decides how a commandline is run; here it runs synchronously on the calling
     * thread.
     */
    protected void process(CLIProcessor processor, ICLICommandline commandline) {
        processSynch(processor, commandline);
    }

    protected int processCommandline(ICLICommandline commandline) {
        // A commandline already marked as processed is not run again and yields 0 without creating
        // a processor.
        if (commandline.isProcessed()) {
            return 0;
        }
        CLIProcessor processor = new CLIProcessor();
        process(processor, commandline);
        return processor.getResultCode();
    }

    protected void processSynch(CLIProcessor processor, ICLICommandline commandline) {
        try {
            // Options are resolved against whatever descriptors are registered globally at the
            // time of the call.
            processor.processCommandLine(commandline, CLIOptionDescriptorRegistry.get().getOptionDescriptors());
            int resultCode = processor.getResultCode();
            String resultMessage = processor.getResultMessage();
            Log.log(Level.INFO, "CLI OK " + resultCode + ": '" + resultMessage + "' (" + commandline + ")");
        } catch (CLIException e) {
            // The code is read before the -2 default below is applied, so the SEVERE log line
            // shows the processor's own code, which can be 0.
            int resultCode = processor.getResultCode();
            // A CLIException that leaves the code at 0 would read as success, so the code is
            // forced to -2; a nonzero code set by the command is kept.
            if (processor.getResultCode() == 0) {
                processor.setResultCode(-2);
            }
            String resultMessage = processor.getResultMessage();
            // A null or empty message is replaced by the exception text, so a message set by the
            // command takes precedence.
            if ((resultMessage == null) || (resultMessage.length() == 0)) {
                resultMessage = e.getMessage();
                processor.setResultMessage(resultMessage);
            }
            Log.log(Level.SEVERE, "CLI ERROR " + resultCode + ": '" + resultMessage + "' (" + commandline + ")", e);
        }
        catch (RuntimeException e) {
            // Unexpected runtime failures always get -3 and overwrite any code the command had
            // set, unlike the CLIException path above.
            processor.setResultCode(-3);
            int resultCode = processor.getResultCode();
            String resultMessage = processor.getResultMessage();
            if ((resultMessage == null) || (resultMessage.length() == 0)) {
                resultMessage = e.getMessage();
                processor.setResultMessage(resultMessage);
            }
            Log.log(Level.SEVERE, "CLI UNEXPECTEDERROR " + resultCode + ": '" + resultMessage + "' (" + commandline + ")", e);
        }
    }
}
