package org.cysadex.services.messageBus;

/**
 * Exception of no routing table is provided.
 * 
 */
public class NoRoutingTableException extends InitException {
	/**
	 * A subtype of InitException for a missing route map file.
	 */
	static final long serialVersionUID = 3439536529488252199L;

	public NoRoutingTableException() {
		super();
	}

	public NoRoutingTableException(final String msg_) {
		super(msg_);
	}
}
