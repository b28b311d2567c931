package org.cysadex.services.messageBus.FileSystem;

import org.cysadex.util.template.KeywordMapper;

/**
 * Fills the tags of a document through a FileNamePolicy: each tag's keyword is answered by the
 * policy's replace(), and a null answer leaves the tag as it stood.
 */
public class SMKeywordMapper extends KeywordMapper
{
	FileNamePolicy handler = null;

	String document = null;

	public void setReplaceHandler(FileNamePolicy handler)
	{
		this.handler = handler;
	}

	public void setDocument(String document)
	{
		this.document = document;
	}

	public void setLeftTag(char tag)
	{
		setLeftTag(String.valueOf(tag));
	}

	public void setRightTag(char tag)
	{
		setRightTag(String.valueOf(tag));
	}

	protected String lookup(String keyword)
	{
		return handler.replace(keyword);
	}

	/**
	 * The policy gets startToMap before the first lookup and gets the filled document through
	 * endOfMapping. The handler and the document must both be set before this call.
	 */
	public void mapping()
	{
		handler.startToMap();
		handler.endOfMapping(replace(document));
	}
}
