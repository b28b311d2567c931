/*
 * Sends bus message payloads to a queue as JMS ObjectMessages. The sender is created on the first
 * transmit, or by resume after a reconnection. As a provider, this adaptor connects without
 * credentials and shares a connection by URL alone. When sending fails, the sender is discarded so
 * that the next transmit prepares a new one.
 */
package org.cysadex.services.messageBus.JMS;

import javax.jms.ObjectMessage;
import javax.jms.QueueSender;
import javax.naming.NamingException;

import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

public class JMSQueueMessageTransmitterImpl extends JMSQueueAdaptor implements
		MessageTransmitter {

	static final long serialVersionUID = 3439536524264252199L;

	private int count = 0;
	private String channel = null; 

	QueueSender sender = null;

	public void setChannel(String c) {
		channel = c;
	}
	
	public String getChannel() {
		return channel;
	}
	
	/**
	 * No sender is created here. The first transmit or resume creates it.
	 */
	public JMSQueueMessageTransmitterImpl(Route route) throws InitException {
		super(route.getProperties());
	}

	public void resume() throws NamingException, InitException {

		try {
			sender = prepareSender();
		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {
			throw new InitException("Uable to resume : " + e.getMessage());
		}
	}

	public boolean isProvider() {
		return true;
	}

	public void transmit(Message m) throws MessageTransmitException {

		try {
			if (null == m) {
				throw new MessageTransmitException("Message is null.");
			}

			// Covers the first send and any send after a failure cleared the sender.
			if (null == sender) {
				sender = prepareSender();
				if (null == sender) {
					throw new MessageTransmitException(
							"Unable to create publisher.");
				}
			}

			// Each message is created from the session returned by a fresh getSession call through
			// the manager.
			ObjectMessage jm = getSession().createObjectMessage();
			jm.setObject(m.getPayload());

			sender.send(jm);

			// Counted only after send returns.
			count++;
		} catch (MessageTransmitException e) {
			throw e;
		} catch (Exception e1) {
			log.error("[transmit] Exception happen.");
			try {
				closeConnection();
			} catch (Exception e) {
				log.error("[transmit] Exception happen again, can not resume connection.");
				throw new MessageTransmitException(e.getMessage());
			} finally {
				log.info("[transmit] Set publisher to null.");
				sender = null;
			}
			throw new MessageTransmitException(e1.getMessage());
		}
	}

	public int getMessageCount() {
		return count;
	}
}
