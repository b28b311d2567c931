package org.cysadex.services.messageBus;

/**
 * Transmits messages.
 * 
 */
public interface MessageTransmitter {
	long serialVersionUID = 3439536460444252199L;

	/**
	 * Transmits a message.
	 * 
	 * @param msg_
	 *            Message to be transferred.
	 * 
	 * @exception MessageTransmitException
	 *                if something wrong.
	 */
	public void transmit(Message msg_) throws MessageTransmitException;

	/**
	 * Get number of messages available.
	 * 
	 * @return Number of messages available.
	 */
	public int getMessageCount();
}
