/*
 * Base class for topic-based JMS adaptors: it reads the topic's JNDI name from the constructor
 * properties and gets JMS sessions from the shared ConnectionManager by passing it this adaptor.
 * Subclasses use subscribe for push delivery to a MessageListener, prepareSubscriber for
 * pull-style receive, and preparePublisher for sending. Each of these looks the topic up through
 * JNDI again and casts the session to TopicSession.
 */
package org.cysadex.services.messageBus.JMS;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;

import org.cysadex.services.messageBus.InitException;

/*
	In this class, we will define the properties and operation about JMS adapter
	based on the topic message system of JMS.
*/

public abstract class JMSTopicAdaptor extends JMSAdaptor {
	final static long serialVersionUID = 3439536781444252199L;
	
	private ConnectionManager connMgr = null;
	private String topicName = null;
	/////////////////////////////////////////////////////////////////////////////////////////////////	
	//Constructor
	/////////////////////////////////////////////////////////////////////////////////////////////////	
	public JMSTopicAdaptor(Properties p) throws InitException{
		super(p);
		try{
			connMgr = ConnectionManager.getInstance();
			//Initialize topic name
			topicName = p.getProperty(TOPIC_NAME,"");
			System.out.println("[JMSTopicAdaptor] Tipic name   : " + topicName);
		}
		catch(Exception e){
			// Any failure, including one from ConnectionManager.getInstance, is rewrapped so the
			// constructor reports only InitException, carrying the original message but not its
			// stack trace.
			throw new InitException("JMSTopicAdaptor : " + e.getMessage());
		}
	}
	
	/*
	  closeSession
	  
	  @return void
	*/
	public void closeSession() throws JMSException {
		closeSession(false);
	}

	protected Session getSession() throws NamingException,JMSException{
		return connMgr.getSession(this);
	}
	
	/**
	 * The flag is not passed on; the manager receives only this adaptor.
	 */
	protected void closeSession(boolean flag) throws JMSException {
		connMgr.closeSession(this);
	}
	/**
	 * subscribe
	 * 
	 * Registers the listener on the topic, durable or not.
	 */
	protected void subscribe
	(String id,MessageListener receiver,boolean isDurable) 
	throws NamingException,InitException{
		try{
			System.out.println("[JMSTopicAdaptor::subscribe] Subscribe topic: " + topicName + " by using id: " + id);
			// A durable subscriber is registered under id as its subscription name, so the
			// provider can keep messages for it while it is inactive. A non-durable subscriber
			// receives only while it is active.
			if(isDurable)
				((TopicSession)getSession()).createDurableSubscriber(
					(Topic)JMSHelper.jndiLookUp(topicName,jndi_props),id).setMessageListener(receiver);
			else
				((TopicSession)getSession()).createSubscriber(
					(Topic)JMSHelper.jndiLookUp(topicName,jndi_props)).setMessageListener(receiver);
		}
		catch(NamingException e){
			// Lookup failures are rethrown unchanged, so callers such as the receiver's initialize
			// can tell them apart; every other failure becomes InitException.
			throw e;
		}
		catch(Exception e){
			log.error(e);
			throw new InitException("Unable to subscribe topic " + topicName + " : " + e.getMessage());
		}
	}


	protected TopicSubscriber prepareSubscriber
	(String id,boolean isDurable) throws NamingException,JMSException{
		System.out.println("[JMSTopicAdaptor::prepareSubscriber] Subscribe topic: " + topicName + " by using id: " + id);
		// Does the same topic lookup as subscribe but sets no listener, so the caller pulls with
		// receive. Failures propagate as thrown.
		if(isDurable)
			return ((TopicSession)getSession()).createDurableSubscriber(
				(Topic)JMSHelper.jndiLookUp(topicName,jndi_props),id);
		else
			return ((TopicSession)getSession()).createSubscriber(
				(Topic)JMSHelper.jndiLookUp(topicName,jndi_props));
	}
	/*
	preparePublisher
	
	Creates a publisher for the topic.
	
	@return TopicPublisher
	*/
	protected TopicPublisher preparePublisher() throws NamingException,JMSException{
		System.out.println("[JMSTopicAdaptor::preparePublisher] Prepare publisher for : " + topicName);
		return ((TopicSession)getSession()).createPublisher((Topic)JMSHelper.jndiLookUp(topicName,jndi_props));
	}

	public void closeConnection(){
	}
}
