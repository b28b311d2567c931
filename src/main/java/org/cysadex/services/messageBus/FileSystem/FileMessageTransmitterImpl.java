/*
 * Writes each message's payload text to its own file under a repository directory taken from the
 * route, naming it by expanding the route's file-name policy with the message id. The resolved
 * path is canonicalised and refused unless it stays inside the repository, and a counter tracks
 * completed writes.
 */
package org.cysadex.services.messageBus.FileSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

public final class FileMessageTransmitterImpl
	implements MessageTransmitter
{
	static final long serialVersionUID = 3439536522284252199L;

	String repositoryPath = null;

	FileNamePolicy policy = null;

	int count = 0;

	public FileMessageTransmitterImpl(Route route)
	{
		// A route without repository-path writes into the current working directory.
		if (null == (repositoryPath = route.getProperty("repository-path")))
			repositoryPath = "./";

		policy = new FileNamePolicy(route.getProperty("file-name"));
	}


	public void transmit(Message message)
		throws MessageTransmitException
	{
		// Plain concatenation, so repository-path needs a trailing separator to act as a
		// directory: "out/msg-" with name "1.txt" gives "out/msg-1.txt".
		String filePath = repositoryPath + policy.getFilename(message.getId());

		try
		{
			if (!isInsideRepository(filePath))
				throw new IOException(filePath);

			FileWriter fw = new FileWriter(filePath);

			try
			{
				fw.write(message.getPayload().toString());
				fw.flush();
			}
			finally
			{
				fw.close();
			}
			count++;
		}
		catch (Exception ex)
		{
			// Every failure, the containment check included, surfaces as this one exception naming
			// the path.
			throw new MessageTransmitException("Unable to save message to file : " + filePath);
		}
	}

	public int getMessageCount()
	{
		return count;
	}

	private boolean isInsideRepository(String filePath)
		throws IOException
	{
		File base = new File(repositoryPath).getAbsoluteFile();
		// Without a trailing separator the last segment is a name prefix, so the parent is the
		// base: "out/msg-" is checked against "out".
		if (!(repositoryPath.length() == 0 || repositoryPath.endsWith("/") || repositoryPath.endsWith("\\")))
			base = base.getParentFile();
		if (null == base)
			return false;

		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/repo2" passing for base
		// "/data/repo".
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;

		return new File(filePath).getCanonicalPath().startsWith(basePath);
	}

}
