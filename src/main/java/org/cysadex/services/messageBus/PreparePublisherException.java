package org.cysadex.services.messageBus;

/**
 * Exception raised when a publisher cannot be prepared.
 *
 */

public class PreparePublisherException extends Exception {

	/**
	 * Carries no serialVersionUID, unlike the other exceptions.
	 */
	public PreparePublisherException() {
		super();
	}
	
	public PreparePublisherException(String message_) {
		super(message_);
	}
}
