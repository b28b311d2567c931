package org.cysadex.services.messageBus;

/**
 * Signals that an error occurred while sending a message.
 * 
 */
public class MessageTransmitException extends Exception {
	/**
	 * Thrown when no route matches or a transmitter cannot be created.
	 */
	static final long serialVersionUID = 3439536529444252136L;

	public MessageTransmitException() {
		super();
	}

	public MessageTransmitException(String reason) {
		super(reason);
	}
}
