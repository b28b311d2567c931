/*
 * Static helpers that obtain JMS connections from connection factories found through JNDI.
 * jndiLookUp caches one InitialContext for each distinct environment string, creating it under a
 * lock with a second check, and retries a failing name lookup. Both connection methods return null
 * instead of throwing on any failure, so callers must check the result.
 */
package org.cysadex.services.messageBus.JMS;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Some tool methods for JMS
 * 
 */
public abstract class JMSHelper {

  // Key: JNDI environment as string, Obj: initial context
  private static Hashtable jndiContexts = new Hashtable();
  
  /**
   * Guards only the creation of new contexts. Cache reads happen outside it.
   */
  private static Object lock = new Object();
  
  /**
   * Create a JMS Topic Connection
   * @param username
   * @param password
   * @param clientID set on the connection when it is not null
   * @param jndi
   * @param env
   * @return the connection, or null on failure
   */
  public static Connection createTopicConnection(String username, String password, String clientID, String jndi, Hashtable env) {
  	
    try {
    	TopicConnectionFactory cf = (TopicConnectionFactory)jndiLookUp(jndi, env);
      TopicConnection conn = null;
      
      // Credentials are passed only when both are non-null. If either is null, the factory's
      // no-argument method is used.
      if (null == username || null == password) {
    		System.out.println("[JMSHelper::createTopicConnection] Trying create new connection with username and password.");
        conn = cf.createTopicConnection();
    		System.out.println("[JMSHelper::createTopicConnection] New connection (with username and password) : "+conn);
      } else {
    		System.out.println("[JMSHelper::createTopicConnection] Trying create new connection without username and passpord.");
        conn = cf.createTopicConnection(username, password);
    		System.out.println("[JMSHelper::createTopicConnection] New connection (without username and password) : "+conn);
      }
      // If setting the client id fails, the new connection is closed and the error falls through
      // to the outer catch, so the caller gets null rather than a connection without its id.
      if (null != clientID) {
        try {
          conn.setClientID(clientID);
        } catch (JMSException e) {
          conn.close();
          throw e;
        }
      }
      return conn;
    } catch (Exception e) {
  		System.out.println("[JMSHelper::createTopicConnection] Exception occurred: "+e.getMessage());
    }
    
    return null;
  }
  
  /**
   * create a JMS Queue Connection
   * @param username
   * @param password
   * @param jndi
   * @param env
   * @return the connection, or null on failure
   */
  public static Connection createQueueConnection(String username, String password, String jndi, Hashtable env) {
    try {
    	QueueConnectionFactory cf = (QueueConnectionFactory)jndiLookUp(jndi, env);
      QueueConnection conn = null;
      
      if (null == username || null == password) {
    		System.out.println("[JMSHelper::createQueueConnection] Trying create new connection with username and password.");
        conn = cf.createQueueConnection();
      } else {
    		System.out.println("[JMSHelper::createTopicConnection] Trying create new connection without username and password.");
        conn = cf.createQueueConnection(username, password);
      }
      return conn;
    } catch (Exception e) {
      System.out.println("[JMSHelper::createQueueConnection] Exception occurred: "+e.getMessage());
    }
    
    return null;
  }
  
  public static Object jndiLookUp(String jndi, Hashtable env) throws NamingException {
    Context ctx = null;
    Object  obj = null;
    // The cache key is the environment's string form, so equal property sets map to one context.
    String  key = env.toString();
    
    try {
    	System.out.println("[JMSHelper::jndiLookUp] jndi name : "+jndi);
    	System.out.println("[JMSHelper::jndiLookUp] jndi key  : "+key);
    	if (null == (ctx = (Context)jndiContexts.get(key))) {
    		synchronized (lock) {
    			if (null == (ctx = (Context)jndiContexts.get(key))) {
			    	System.out.println("************************************************************");
			    	System.out.println(env);
			    	System.out.println("************************************************************");
			    	ctx = new InitialContext(env);
				  	jndiContexts.put(key, ctx);
    			}
    		}
    	}
    } catch (Exception e) {
    	System.out.println("[JMSHelper::jndiLookUp] Exception occurred: "+e.getMessage());
    	throw new NamingException(e.getMessage());
    }

    // The lookup is retried at once with no delay. The sixth consecutive NamingException raises
    // count to 6, which is above 5, so it is rethrown after six attempts in total. Other
    // exceptions propagate on the first try.
    int count = 0;
    while (true) {
	    try {
	    	obj = ctx.lookup(jndi);
	  		System.out.println("[JMSHelper::jndiLookUp] New connection factory : "+obj);
	    	return obj;
	    } catch (NamingException e) {
	    	count++;
	    	if (count > 5) {
		    	throw e;
	    	}
	    }
    }
  }
}
