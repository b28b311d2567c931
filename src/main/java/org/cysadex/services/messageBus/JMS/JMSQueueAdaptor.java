/*
 * Queue side of JMSAdaptor. It reads the queue name and gets sessions through the shared
 * ConnectionManager. From those sessions it builds listeners, receivers or senders for the queue,
 * looking the queue up through JNDI on every call with the adaptor's environment.
 */
package org.cysadex.services.messageBus.JMS;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

import org.cysadex.services.messageBus.InitException;

/**
 * A JMS Queue Adaptor class
 * 
 */
public abstract class JMSQueueAdaptor extends JMSAdaptor {
  
	 static final long serialVersionUID = 3439536781444252199L;
  
  /**
   * Static, so every construction assigns it the same singleton again.
   */
  private static ConnectionManager connMgr = null;
  private QueueReceiver receiver = null;
  
  private String queueName = null;

  public JMSQueueAdaptor(Properties prop) throws InitException {
    
    super(prop);
    
    try {
    	
    	connMgr = ConnectionManager.getInstance();
    	// Defaults to an empty string when the property is missing.
    	queueName = prop.getProperty(QUEUE_NAME,"");
    	System.out.println("[JMSAdaptor] Queue name   : "+queueName);
    } catch (Exception e) {
      throw new InitException("JMSAdapter : " + e.getMessage());
    }
  }
  
  public void closeSession() throws JMSException {
  	closeSession(false);
  }
  
  public abstract boolean isProvider();
  
  public Session getSession() throws NamingException, JMSException {
		// The first call can create the shared connection wrapper, and each call makes sure this
		// adaptor is registered on it.
		return connMgr.getSession(this);
  }
  
  /**
   * Any exception from the manager is logged and not rethrown.
   */
  public void closeSession(boolean isPersist) throws JMSException {
		try {
			connMgr.closeSession(this);
			log.debug("[closeSession] Topic session closed. ");
		} catch (Exception e) {
			log.error("[closeSession] Exception happen when closing queue session. ");
		}
  }
   
  /**
   * The id appears only in the log line. The queue is looked up and a new receiver is created on
   * each call.
   */
  protected void subscribe(String id,  MessageListener listener)
      throws NamingException, InitException {
    try {
    	log.debug("[subscribe] Subscribe topic: "+queueName+" by using id: "+id);
    	((QueueSession)getSession()).createReceiver((Queue)JMSHelper.jndiLookUp(queueName, jndi_props)).setMessageListener(listener);
    } catch (Exception e) {
      log.error(e);
      throw new InitException("Unable to subscribe queue " + queueName + " : " + e.getMessage());
    }
  }
  
  protected QueueReceiver prepareReceiver(String subscriberID) throws NamingException,JMSException  {
		
    return ((QueueSession)getSession()).createReceiver((Queue)JMSHelper.jndiLookUp(queueName, jndi_props));
  }
  
  protected QueueSender prepareSender() throws NamingException, JMSException {
  	log.debug("[preparePublisher] Prepare publisher for : "+queueName);
    return ((QueueSession)getSession()).createSender((Queue)JMSHelper.jndiLookUp(queueName, jndi_props));
  }
  
  public void closeConnection() {
  	
  }
}
