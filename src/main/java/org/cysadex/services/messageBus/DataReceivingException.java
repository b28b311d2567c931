/*
 * Checked exception, built with or without a message, that callers must catch or declare.
 */
package org.cysadex.services.messageBus;

public class DataReceivingException extends Exception
{
	static final long serialVersionUID = 3439536529432452199L;

	public DataReceivingException()
	{
	  super();
	} // DataReceivingException(0)
		  
	public DataReceivingException(String msg)
	{
	  super(msg);
	} // DataReceivingException(1)	
}
