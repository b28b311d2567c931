/*
 * Factory for file-system message endpoints in which only createTransmitter builds anything: a
 * FileMessageTransmitterImpl configured from the given route.
 */
package org.cysadex.services.messageBus.FileSystem;

import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.MessageTrancieverFactory;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

public class FSTrancieverFactoryImpl
	extends MessageTrancieverFactory
{


	public FSTrancieverFactoryImpl()
	{
	}

	public boolean createRoute(Route route)
	{
		return false;
	}

	public boolean deleteRoute(Route route)
	{
		return false;
	}


	public MessageTransmitter createTransmitter(Route route)
		throws InitException
	{
		try
		{
			return new FileMessageTransmitterImpl(route);
		}
		catch (Exception e)
		{
			// Any failure while building the transmitter is rethrown as InitException with just
			// its message, so the cause and stack trace are not kept.
			throw new InitException(e.getMessage());
		}
	}


	public MessageReceiver createReceiver(String host, String routeName, Route route, MessageReceiver handler)
		throws InitException
	{
		return null;
	}

}
