/*
 * Checked exception with optional message text; any method throwing it must declare it.
 */
package org.cysadex.services.messageBus;

public class InitException extends Exception
{
	static final long serialVersionUID = 3439536529488252199L;

	public InitException()
	{
	  super();
	} // InitException(0)
		  
	public InitException(String msg)
	{
	  super(msg);
	} // InitException(1)	
}
