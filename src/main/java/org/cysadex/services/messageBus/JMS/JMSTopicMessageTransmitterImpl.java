/*
 * Publishes bus Message objects to a JMS topic, copying the routing fields into JMS string
 * properties that JMSTopicMessageReceiverImpl reads back. The session and publisher are created on
 * the first transmit and then cached. Any failure closes and forgets them, so the next transmit
 * rebuilds both; resume forgets them as well.
 */
package org.cysadex.services.messageBus.JMS;

import java.io.Serializable;

import javax.jms.Session;
import javax.jms.TopicPublisher;
import javax.naming.NamingException;

import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

public class JMSTopicMessageTransmitterImpl
extends JMSTopicAdaptor
implements MessageTransmitter{
	final static long serialVersionUID = 3439536524264252199L;

	private int count = 0;
	private Session session = null;
	private TopicPublisher  publisher = null;
	
	private String channel = null;
	public void setChannel(String channel){
		this.channel = channel;
	}
	public String getChannel(){
		return this.channel;
	}

	public JMSTopicMessageTransmitterImpl(Route route)
	throws InitException{
			super(route.getProperties());
			// The route name serves as this adaptor's id.
			setId(route.getName());
	}

	public void resume() throws NamingException,InitException{
		// The cached objects are dropped without being closed; transmit recreates them on its next
		// call.
		session = null;
		publisher = null;
	}

	public boolean isProvider(){return true;}

	/**
	 * transmit
	 * 
	 * @param msg
	 *            Message
	 * @throws MessageTransmitException
	 */
	public void transmit(Message msg) throws MessageTransmitException {
		try{
			//Convert standard message to javax.jms.Message
			Serializable payload = msg.getPayload();
			// A null payload fails here and goes through the same reset and
			// MessageTransmitException as a broker error.
			if(null == payload)
				throw new NullPointerException("Null message payload.");
			
			if(null ==  session)
				session = super.getSession();

			javax.jms.Message outputMessage = null;
			// A String payload is sent as a TextMessage, which the receiver reads with getText;
			// any other payload is sent as an ObjectMessage.
			if(payload instanceof String)
				outputMessage = session.createTextMessage((String)payload);
			else
				outputMessage = session.createObjectMessage(msg.getPayload());
			outputMessage.setStringProperty(Message.SOURCE_ENGINE,msg.getSourceEngine());
			outputMessage.setStringProperty(Message.SENDER,msg.getSender());
			outputMessage.setStringProperty(Message.DESTINATION_ENGINE,msg.getDestinationEngine());
			outputMessage.setStringProperty(Message.RECEIVER,msg.getReceiver());
			outputMessage.setStringProperty(Message.ROUTE,msg.getRoute());
			outputMessage.setStringProperty(Message.REPLY_ROUTE,msg.getReplyRoute());

			if(null == publisher)
				publisher = preparePublisher();
			
			publisher.publish(outputMessage);
			// Counted only after publish returns without error.
			count++;
		}	
		catch(Exception e)
		{
			System.out.println("[JMSTopicMessageTransmitterImpl::transmit] Exception happen, set publisher to null.");
			try{ if(null != publisher) publisher.close(); }catch(Exception e1){}
			publisher = null;
			session = null;
			throw new MessageTransmitException(e.getMessage());
		}
	}
	/**
	 * getMessageCount
	 * 
	 * @return int
	 */
	public int getMessageCount() {
		return count;
	}
}
