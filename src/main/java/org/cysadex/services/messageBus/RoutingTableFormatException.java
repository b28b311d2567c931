/*
 * InitException subtype for routing-table format errors, optionally carrying a message.
 */
package org.cysadex.services.messageBus;

public class RoutingTableFormatException
	extends InitException
{
	static final long serialVersionUID = 3439536529488252199L;

	public RoutingTableFormatException()
	{
		super();
	}


	public RoutingTableFormatException(String message)
	{
		super(message);
	}
}
