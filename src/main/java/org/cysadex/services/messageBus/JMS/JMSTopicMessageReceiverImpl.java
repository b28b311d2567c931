/*
 * Receives messages from a JMS topic and turns them into bus Message objects, in one of two modes
 * fixed at construction. When a receiver callback is given, initialize registers this object as
 * the topic's MessageListener. Each JMS message then flows through onMessage(javax.jms.Message),
 * convertMessage and onMessage(Message) to that callback. When the callback is null, nothing is
 * subscribed until getMessage is called, which creates a subscriber lazily and pulls with receive.
 * Both paths count only messages that convert successfully, and a failed pull closes and drops the
 * subscriber so the next call builds a new one.
 */
package org.cysadex.services.messageBus.JMS;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.MessageListener;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.cysadex.services.messageBus.DataReceivingException;
import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.Route;

public class JMSTopicMessageReceiverImpl
extends JMSTopicAdaptor
implements MessageListener,MessageReceiver {
	
	
	final static long serialVersionUID = 3439536529228252188L;
	/**
	 * Number of messages converted successfully, by either delivery path.
	 */
	private int count = 0;
	
	private String site = null;
	private String channel = null;
	
	MessageReceiver realReceiver = null;

	  
	  boolean isDurable = true;
	  /**
	   * Non-null selects listener mode; null selects pull mode through getMessage.
	   */
	  MessageReceiver receiver = null;
    	  /**
    	   * Created lazily by getMessage for pull mode; reset to null by initialize and after a
    	   * failed receive.
    	   */
    	  javax.jms.TopicSubscriber subscriber = null;

	public void setSite(String site){
		this.site = site;
	}
	
	public String getSite(){
		return this.site;
	}
	public void setChannel(String channel){
		this.channel = channel;
	}
	public String getChannel(){
		return this.channel;
	}
	/**
	 * setRealReceiver
	 * 
	 * @param r
	 *            MessageReceiver
	 */
	public void setRealReceiver(MessageReceiver r) {
		realReceiver = r;
	}

	public JMSTopicMessageReceiverImpl
	(String id,Route route,MessageReceiver receiver,boolean isDurable)
	throws NamingException ,InitException{
		super(route.getProperties());
		System.out.println("[JMSTopicMessageReceiverImpl::JMSTopicMessageReceiverImpl] ID: " + id + 
							", Route: " + route.getName() + ", is Durable: " + isDurable);
		this.receiver = receiver;
		this.isDurable = isDurable;
		setId(id);
		// Runs after setId, because subscribing uses getId as the durable subscription name.
		initialize();
	}

       public void resume() throws NamingException,InitException{
	   // Repeats the setup: the pull subscriber reference is dropped and, in listener mode, a new
	   // subscription is registered.
	   initialize();
       }
 
       public boolean isProvider(){return false;}


	/////////////////////////////////////////////////////////////////////////////////////
	// onMessage(non)
	//
	// This function passes a received message on to the receiver
	/////////////////////////////////////////////////////////////////////////////////////
	public void onMessage(Message message) {
		// Reached only through the JMS listener, which is registered only when receiver is
		// non-null.
		receiver.onMessage(message);
	}
		
	/**
	 * getMessage
	 * 
	 * @param timeout
	 *            long
	 * @return Message
	 * @throws DataReceivingException
	 */
	public Message getMessage(long timeout) throws DataReceivingException {
		try{
			log.debug("[getMessage] Check message from topic : my id = " + getId());
			if(null == subscriber)
				subscriber = prepareSubscriber(getId(),isDurable);
			// receive(timeout) returns null when nothing arrives in time. convertMessage then
			// returns null, so the caller gets null and count is unchanged.
			Message message = convertMessage(subscriber.receive(timeout));
			if(null != message)
				count++;
			return message;
		}
		catch(Exception e){
			log.error("Unable to receive message. ",e);
			// Errors while closing are ignored. Nulling the field makes the next call create a
			// fresh subscriber.
			try{ if(null != subscriber) subscriber.close(); }catch(Exception e1){}
			subscriber = null;
			throw new DataReceivingException(e.getMessage());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// getMessage(non)
	//
	// This function is used to pull message from JMS
	/////////////////////////////////////////////////////////////////////////////////////
	public Message getMessage() throws DataReceivingException {
		try{
			log.debug("[getMessage] Check message from topic : my id = " + getId());
			if(null == subscriber)
				subscriber = prepareSubscriber(getId(),isDurable);
			// Blocks until a message arrives or the consumer is closed; a closed consumer yields
			// null, which is passed back as null.
			Message message = convertMessage(subscriber.receive());
			if(null != message){
				count++;
			}
			return message;
		}
		catch(Exception e){
			log.error("Unable to receive message. ",e);
			try{ if(null != subscriber) subscriber.close(); }catch(Exception e1){}
			subscriber = null;
			throw new DataReceivingException(e.getMessage());
		}
	}

	/**
	 * @param message the javax.jms.Message received from the topic.
	 *
	 * Converts the JMS message to a Message and passes it on;
	 * invalid messages are skipped.
	 */
	public void onMessage(javax.jms.Message message) {
			//////////////////////////////////////////////////////////////////
			//Convert message to Message, and count the valid ones
			//////////////////////////////////////////////////////////////////
			Message standardMessage = null;
			// Messages that fail conversion (an unsupported type, a null payload or a property
			// error) are dropped without reaching the receiver.
			if(null != (standardMessage = convertMessage(message))){
				count++;
				onMessage(standardMessage);
			}
			else{
				System.out.println("[JMSTopicMessageReceiverImpl::onMessage(javax.jms.Message)] Invalid message, skip it.");
			}
	}

	public void closeSession(boolean flag) {
		// Errors while closing are printed, not thrown, because this override declares no checked
		// exceptions.
		try{ super.closeSession(flag);}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * getMessageCount
	 * 
	 * @return int
	 */
	public int getMessageCount() {
		return count;
	}

	private void initialize() throws NamingException ,InitException{
		try{
			// Cleared first so that resume also drops any subscriber built for pull mode.
			subscriber = null;
			//for listener style
			if(null != receiver){
				System.out.println("[JMSTopicMessageReceiverImpl::initialize] Listening mode - register subscribter, Id : " + getId());
				// Registers this object, not receiver, as the JMS listener, so conversion and
				// counting happen before the message is forwarded.
				subscribe(getId(),this,isDurable);
			}
		}
		catch(NamingException e){
			throw e;
		}
		catch(Exception e){
			throw new InitException("Unable to initialize message receiver : " + e.getMessage());
		}
	}
	/**
	 * None of this class's state is written, so a deserialized instance has its own fields at
	 * default values (null, 0, false).
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException 
	{
		//no implement.
	}
	
	private void readObject(java.io.ObjectInputStream in)	throws IOException, ClassNotFoundException 
	{
		// Only the inherited logger is restored.
		log = Category.getInstance(getClass());
	}	
	
	private Message convertMessage(javax.jms.Message message){
		// Created before the type check and discarded whenever null is returned.
		Message msg = MessageBus.createMessage();
		try
		{	
			Serializable payload = null;
			// A TextMessage yields its String text and an ObjectMessage yields its object. Any
			// other type, or a null message from a timed-out receive, leaves the payload null.
			if(message instanceof javax.jms.TextMessage)
				payload = ((javax.jms.TextMessage)message).getText();
			else if(message instanceof javax.jms.ObjectMessage)
				payload = ((javax.jms.ObjectMessage)message).getObject();
			else{
				System.out.println("[JMSTopicMessageReceiverImpl::convertMessage] Message type is not support, Skip this message!");
			}
			// Routing headers are read only when a payload exists, and an empty text string still
			// counts as one. The property names match those set by
			// JMSTopicMessageTransmitterImpl.transmit; a property the sender left unset comes back
			// as null.
			if(null != payload){
				////////////////////////////////////////////////////////
				//Routing information
				//Extract site from message.
				////////////////////////////////////////////////////////
				msg.setSourceEngine(message.getStringProperty(Message.SOURCE_ENGINE));
				msg.setSender(message.getStringProperty(Message.SENDER));
				msg.setDestinationEngine(message.getStringProperty(Message.DESTINATION_ENGINE));
				msg.setReceiver(message.getStringProperty(Message.RECEIVER));
				msg.setRoute(message.getStringProperty(Message.ROUTE));
				msg.setReplyRoute(message.getStringProperty(Message.REPLY_ROUTE));
				
				msg.setPayload(payload);
			}
			else{
				log.info("[onMessage] Null or Empty message, Skip this message!");
				return null;
			}
		}
		catch(Exception e){
			// Any failure while reading the payload or properties drops the message by returning
			// null instead of propagating.
			e.printStackTrace();
			log.error("[onMessage] Exception happen when reveiving message from topic.");
			return null;
		}
		return msg;
	}
	
}
