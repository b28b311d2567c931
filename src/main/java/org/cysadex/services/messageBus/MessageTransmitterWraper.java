package org.cysadex.services.messageBus;

/**
 * Transmitter that hands each message to the transmitter of the route named
 * in the message.
 * 
 */
public class MessageTransmitterWraper implements MessageTransmitter {

	/**
	 * The channel field is not used for routing; each message's own route decides.
	 */
	static final long serialVersionUID = 3439536529430252199L;
	private String channel = null;
	private MessageBusImpl msgBus = null;
	
	public void setChannel(String channel_) {
		channel = channel_;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public MessageTransmitterWraper(MessageBusImpl bus_) {
		msgBus = bus_;
	}
	
	/**
	 * Transmits a message.
	 *
	 * @param msg_ Message to be transferred.
	 *
	 * @exception MessageTransmitException if something wrong.
	 */
	public void transmit(Message msg_)
			throws MessageTransmitException {
		// Throws MessageTransmitException when the message's route has no outgoing route
		// registered.
		msgBus.getTransmitter(msg_.getRoute()).transmit(msg_);
	}

	/**
	 * Get number of messages available.
	 * @return Always 0.
	 */
	public int getMessageCount() {
		return 0;
	}
}
