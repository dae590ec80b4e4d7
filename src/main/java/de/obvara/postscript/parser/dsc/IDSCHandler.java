/*
 * Callback contract for DSCParser: it calls dscTag for each comment tag and dscContent for
 * untagged input when content reporting is on, and returning false from either stops the parse.
 */
package de.obvara.postscript.parser.dsc;

import de.obvara.postscript.parser.common.IPostScriptHandler;
import de.obvara.postscript.parser.common.Token;

public interface IDSCHandler extends IPostScriptHandler {

	/**
	 * DSCParser reports BeginComments itself once the header line is found, before any document
	 * text is read; returning false there ends parsing without calling end().
	 */
	public static final String TAG_BEGIN_COMMENTS = "BeginComments";

	public static final String TAG_END_COMMENTS = "EndComments";

	public static final String TAG_BEGIN_BINARY = "BeginBinary";

	public static final String TAG_BEGIN_DATA = "BeginData";

	public static final String TAG_TITLE = "Title";

	public static final String TAG_COPYRIGHT = "Copyright";

	public static final String TAG_CREATOR = "Creator";

	public static final String TAG_CREATION_DATE = "CreationDate";

	public static final String TAG_FOR = "For";

	public static final String TAG_ROUTING = "Routing";

	public static final String TAG_OPERATOR_INTERVENTION = "OperatorIntervention";

	public static final String TAG_OPERATOR_MESSAGE = "OperatorMessage";

	public static final String TAG_PAGE = "Page";

	public static final String TAG_PAGE_TRAILER = "PageTrailer";

	public static final String TAG_BEGIN_PAGE_SETUP = "BeginPageSetup";

	public static final String TAG_END_PAGE_SETUP = "EndPageSetup";

	public static final String TAG_BEGIN_RESOURCE = "BeginResource";

	public static final String TAG_END_RESOURCE = "EndResource";

	/**
	 * Matched against the start of the line that follows a %! found near the start of the input;
	 * without it the input is treated as not DSC conforming and no handler call is made.
	 */
	public static final String TAG_PS_ADOBE = "PS-Adobe";

	/**
	 * A DSC tag is encountered.
	 * 
	 * @param tag
	 * @param value
	 * @throws DSCParseException
	 */
	public boolean dscTag(String tag, Token value) throws DSCParseException;

	/**
	 * Untagged content is encountered.
	 * 
	 * @throws DSCParseException
	 */
	public boolean dscContent() throws DSCParseException;
}
