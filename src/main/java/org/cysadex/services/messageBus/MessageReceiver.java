package org.cysadex.services.messageBus;

/**
 * Receives messages from a route, either by callback or by polling.
 */
public interface MessageReceiver {
	long serialVersionUID = 3439533919444252199L;
	
	public void setSite(String me_);
	
	public String getSite();
	
	public void setChannel(String channel_);
	
	public String getChannel();
	
	/**
	 * Links an application receiver to the wrapper that delivers to it.
	 */
	public void setRealReceiver(MessageReceiver receiver_);
	
	/**
	 * Handle the message
	 *
	 * @param message Message to be handled.
	 */
	void onMessage(Message message);

	/**
	 * Get a message. Used by synchronous message receiver.
	 * @param timeout How long to wait.
	 * @return Message received.
	 */
	Message getMessage(long timeout) throws DataReceivingException;

	/**
	 * Get a message. Used by synchronous message receiver.
	 * @return Message received.
	 */
	Message getMessage() throws DataReceivingException;

	/**
	 * Close receiving session of this receiver.
	 * @param rollback If it should be rollback.
	 */
	void closeSession(boolean rollback);
	
	/**
	 * Get number of messages available.
	 * @return Number of messages available.
	 */
	int getMessageCount();
}
