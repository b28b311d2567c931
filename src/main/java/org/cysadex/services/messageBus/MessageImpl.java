/*
 * Adds no fields or methods to Message; only fixes its serialization version.
 */
package org.cysadex.services.messageBus;

/**
 * Implementation of Message.
 *
 */
public class MessageImpl extends Message {
	static final long serialVersionUID = 3439532129444252199L;
}
