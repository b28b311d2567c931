/*
 * Checked exception the message bus throws when attaching or detaching a receiver fails, carrying
 * an optional reason text.
 */
package org.cysadex.services.messageBus;

/**
 * Exception for errors in receiver.
 * 
 */
public class RegisterReceiverException extends Exception {

	static final long serialVersionUID = 3439536529432452199L;

	public RegisterReceiverException() {
		super();
	}

	public RegisterReceiverException(String reason) {
		super(reason);
	}

}
