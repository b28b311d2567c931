/*
 * Checked exception, optionally with a message, separate from InitException so callers catch it
 * apart.
 */
package org.cysadex.services.messageBus;

public class TransmitterNotFoundException
	extends Exception
{
	static final long serialVersionUID = 3439536543244252199L;

	public TransmitterNotFoundException()
	{
		super();
	}


	public TransmitterNotFoundException(String message)
	{
		super(message);
	}
}
