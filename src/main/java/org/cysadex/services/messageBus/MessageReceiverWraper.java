/*
 * Sits between a route's transport receiver and the application's receiver. The constructor asks
 * the route's factory for the transport receiver, passing itself as handler, so incoming messages
 * reach onMessage, get stamped with the route's sender, receiver and name, and go on to the
 * application receiver. Polling, counting and session closing are forwarded to the transport
 * receiver. The application receiver is given this wrapper through setRealReceiver, linking the
 * two both ways.
 */
package org.cysadex.services.messageBus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.naming.NamingException;

import org.apache.log4j.Category;

/**
 * Class to control how to handle the received message.
 *
 */
public class MessageReceiverWraper implements MessageReceiver {
	public static final long serialVersionUID = 3439536529228252199L;

	private Category log = null;
	private String handlerName = null;
	/**
	 * Application receiver; null when the bus builds a wrapper for polling through getReceiver.
	 */
	private MessageReceiver receiver = null;
	private Route rt = null;
	
	private String site = null;
	
	private String channel = null;

	public void setSite(String me_) {
		site = me_;
	}
	
	public String getSite() {
		return site;
	}
	
	public void setChannel(String cn_) { channel = cn_; }
	
	public String getChannel() { return channel; }
	
	public void setRealReceiver(MessageReceiver receiver_) {
		realReceiver = receiver_;
	}
	
    /**
     * Transport receiver made by the factory; getMessage, getMessageCount and closeSession all go
     * to it.
     */
    MessageReceiver realReceiver = null;
    
	/**
	 * Constructor.
	 *
	 * @param loadBalancerNodeName_ Node name.
	 * @param routeName_ Route key.
	 * @param route Route.
	 * @param receiver_ Receiver to handle the message.
	 */
	public MessageReceiverWraper(String loadBalancerNodeName_,
			String routeName_, Route route,
			MessageReceiver receiver_)
			throws NamingException, InitException {
		rt = route;
		setChannel(route.getName());
		receiver = receiver_;
		realReceiver = MessageTrancieverFactory.getFactory
				(route.getTrancieverFactory()).createReceiver(
				loadBalancerNodeName_, routeName_, route, this);
		if (null != receiver) {
			receiver.setRealReceiver(this);
		}
	}

	/**
	 * Handle the message
	 *
	 * @param message Message to be handled.
	 */
	public void onMessage(Message message) {
		// Any exception or error from stamping or delivery is caught here and not passed back to
		// the transport receiver.
		try {
			message.setSender(rt.getSender());
			message.setReceiver(rt.getReceiver());
			message.setRoute(rt.getName());
			receiver.onMessage(message);
		} catch (Exception e) {
			// Fall through...
		} catch (Throwable tx) {
			// Fall through...
		}
	}

	public Message getMessage(long timeout) throws DataReceivingException {
		return realReceiver.getMessage(timeout);
	}

	public Message getMessage() throws DataReceivingException {
		return realReceiver.getMessage();
	}

	public void closeSession(boolean rollback) {
		realReceiver.closeSession(true);
	}

	public int getMessageCount() {
		return realReceiver.getMessageCount();
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		return;
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		log = Category.getInstance(getClass());
	}
}
