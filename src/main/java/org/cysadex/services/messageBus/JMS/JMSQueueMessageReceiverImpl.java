/*
 * Takes serializable payloads from a queue, either by pushing them to a MessageReceiver callback
 * or by letting the caller poll. The constructor decides the mode. A non-null receiver makes
 * initialize register this object as the JMS listener; otherwise initialize keeps a QueueReceiver
 * for getMessage. Every JMS message is unwrapped by convertMessage into a bus Message, and count
 * tracks the non-null results. resume, called by ConnectionWrapper after a reconnection, runs
 * initialize again.
 */
package org.cysadex.services.messageBus.JMS;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.cysadex.services.messageBus.DataReceivingException;
import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.Route;

/**
 * A JMS queue message receiver class
 * 
 */
public class JMSQueueMessageReceiverImpl extends JMSQueueAdaptor implements
		MessageListener, MessageReceiver {

	static final long serialVersionUID = 3439536529228252199L;

	/**
	 * Incremented once for each message that converts to non-null, in either mode.
	 */
	private int count = 0;

	private String site = null;
	private String channel = null;
	
	MessageReceiver realReceiver = null;
	MessageReceiver receiver = null;
	QueueReceiver qReceiver = null;

	public void setSite(String s) {
		site = s;
	}

	public String getSite() {
		return site;
	}

	public void setChannel(String c) {
		channel = c;
	}

	public String getChannel() {
		return channel;
	}

	public void setRealReceiver(MessageReceiver r) {
		realReceiver = r;
	}

	public JMSQueueMessageReceiverImpl(String id, Route route,
			MessageReceiver receiver) throws NamingException, InitException {
		super(route.getProperties());

		this.receiver = receiver;
		setId(id);

		initialize();
	}

	public void resume() throws NamingException, InitException {
		initialize();
	}

	/**
	 * As a non-provider, this adaptor's credentials go into connUID and into its connection
	 * wrapper.
	 */
	public boolean isProvider() {
		return false;
	}

	public void closeSession(boolean isPersist) {
		try {
			super.closeSession(isPersist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onMessage(Message m) {
		receiver.onMessage(m);
	}

	/**
	 * Under JMS, receive with a timeout of 0 waits indefinitely. A timeout yields null, which
	 * convertMessage passes through, so null is returned and nothing is counted.
	 */
	public Message getMessage(long timeout) throws DataReceivingException {
		try {
			log.debug("[getMessage] Check message from queue : my id = "
					+ getId());
			Message m = convertMessage(qReceiver.receive(timeout));
			if (null != m) {
				count++;
			}
			return m;
		} catch (Exception e) {
			log.error("Unable to receive message. ", e);
			throw new DataReceivingException(e.getMessage());
		}
	}

	/**
	 * Blocks until a message arrives. Unlike the timed variant, errors here are logged and null is
	 * returned instead of an exception.
	 */
	public Message getMessage() {
		try {
			log.debug("[getMessage] Check message from queue : my id = "
					+ getId());
			Message m = convertMessage(qReceiver.receive());
			if (null != m) {
				count++;
			}
			return m;
		} catch (Exception e) {
			log.error("Unable to receive message. ", e);
			return null;
		}
	}

	/**
	 * Implemented the function for JMS
	 */
	public void onMessage(javax.jms.Message m) {
		Message rm = null;
		if (null != (rm = convertMessage(m))) {
			count++;
			onMessage(rm);
		}
	}

	public int getMessageCount() {
		return count;
	}

	private void initialize() throws NamingException, InitException {

		try {
			// The mode is fixed by whether a callback receiver was given to the constructor.
			if (null != receiver) {
				// Asynchronous
				subscribe(getId(), this);
			} else {
				// Synchronous
				qReceiver = prepareReceiver(getId());
			}
		} catch (NamingException e) {
			throw e;
		} catch (Exception e1) {
			throw new InitException("Unable to initialize message receiver : "
					+ e1.getMessage());
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {

	}

	/**
	 * Only the logger is recreated on deserialization.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		log = Category.getInstance(this.getClass());
	}

	private Message convertMessage(javax.jms.Message m) {

		// No message arrived, e.g. the receive timed out
		if (null == m) {
			return null;
		}

		Message rm = MessageBus.createMessage();
		try {
			// A message that is not an ObjectMessage fails this cast. The exception is caught and
			// the message is skipped as null.
			Serializable s = ((ObjectMessage) m).getObject();
			if (null == s) {
				log.info("[onMessage] Null or Empty message, Skip this message!");
				return null;
			}

			rm.setPayload(s);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[onMessage] Exception happen when reveiving message from topic.");
			return null;
		}
		return rm;
	}
}
