/*
 * Sets up two topic receivers against two separate JMS servers, each described by a Route whose
 * type string and properties configure the JMS factory. JMSTest is itself the MessageReceiver
 * handed to both, so listener-mode deliveries from either topic are passed to its onMessage. main
 * builds each Route and then calls JMSTrancieverFactoryImpl.createReceiver, which constructs the
 * receiver and registers its subscription.
 */
package org.cysadex.services.messageBus.JMS;

import org.cysadex.services.messageBus.DataReceivingException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.Route;

public class JMSTest implements MessageReceiver {
	
/**
 * site is used as both the sender and the receiver of the routes built in main.
 */
private String site = null;
private String channel = null;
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
	 * onMessage
	 * 
	 * @param message
	 *            Message
	 */
	public void onMessage(Message message){
		
	}
	/**
	 * setRealReceiver
	 * 
	 * @param receiver
	 *            MessageReceiver
	 */
	public void setRealReceiver(MessageReceiver receiver){
		
	}
	
	/**
	 * getMessage
	 * 
	 * @param timeout
	 *            long
	 * @return Message
	 * @throws DataReceivingException
	 */
	public Message getMessage(long timeout) throws DataReceivingException{
	return null;
		
	}
	
	/**
	 * getMessage
	 *
	 * @return Message
	 * @throws DataReceivingException
	 */
	public Message getMessage() throws DataReceivingException{
		return null;
	}
	
	/**
	 * closeSession
	 * 
	 * @param closeAlways
	 *            boolean
	 */
	public void closeSession(boolean closeAlways) {
		
	}
	
	/**
	 * getMessageCount
	 * 
	 * @return int
	 */
	public int getMessageCount() {
		return 0;
	}
	
	public static void main(String[] args){
			try
			{
			JMSTrancieverFactoryImpl factory = new JMSTrancieverFactoryImpl();
			JMSTest test = new JMSTest();
			test.setSite("TEST_JMS");
			test.setChannel("test-channel");
			Route route = new Route();
			route.setName("route1");
			route.setSender(test.getSite());
			route.setReceiver(test.getSite());
			// The factory scans this type for flags. It has no "-q", "-g" or "-d", so
			// createReceiver builds a topic receiver in listener mode with a non-durable
			// subscription.
			route.setType("JMS -t -l");
			route.setTrancieverFactory("org.cysadex.services.messageBus.JMS.JMSTrancieverFactoryImpl");

			// The route's properties go to the adaptor constructor, which reads its JMS and JNDI
			// settings from them.
			route.setProperty("user-id", "imds");
			route.setProperty("admin-pass", "");
			route.setProperty("admin-id", "admin");
			route.setProperty("pkg-prefixes", "tibjmsnaming");
			route.setProperty("factory", "com.tibco.tibjms.naming.TibjmsInitialContextFactory");
			route.setProperty("topic", "quote-server-topeka");
			route.setProperty("jndi-name", "TopicConnectionFactory");
			route.setProperty("provider-url", "10.13.13.37:7222");
			route.setProperty("user-pass", "");
			
			
			// The first argument is stored as the client id property before the receiver is built.
			// Passing test as the callback puts the new subscriber in listener mode, so each
			// converted message is handed to test.onMessage.
			factory.createReceiver("server1","id", route,test);
			
			
			// A second Route with its own properties; apart from the topic and provider settings,
			// it repeats the first.
			Route route1 = new Route();
			route1.setName("route1");
			route1.setSender(test.getSite());
			route1.setReceiver(test.getSite());
			route1.setType("JMS -t -l");
			route1.setTrancieverFactory("org.cysadex.services.messageBus.JMS.JMSTrancieverFactoryImpl");

			route1.setProperty("user-id", "imds");
			route1.setProperty("admin-pass", "");
			route1.setProperty("admin-id", "admin");
			route1.setProperty("pkg-prefixes", "tibjmsnaming");
			route1.setProperty("factory", "com.tibco.tibjms.naming.TibjmsInitialContextFactory");
			route1.setProperty("topic", "quote-server-montana");
			route1.setProperty("jndi-name", "TopicConnectionFactory");
			route1.setProperty("provider-url", "10.13.13.39:7222");
			route1.setProperty("user-pass", "");
			
			
			factory.createReceiver("server2","id", route1,test);
			
			}
			catch(Exception e)
			{e.printStackTrace();}

			
			}


}
