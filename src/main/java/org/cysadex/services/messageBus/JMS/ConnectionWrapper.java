/*
 * Holds one JMS connection shared by adaptors with the same connection id, together with the
 * adaptors registered on it and their sessions, both keyed by adaptor id. The subclass picked by
 * createConnectionWrapper supplies resumeConnection and getSession. setConnection installs this
 * wrapper as the connection's exception listener and starts the connection. When the provider
 * reports a failure, onException closes the connection and calls resumeConnection every ten
 * seconds until it succeeds. It then clears the sessions and calls resume on each registered
 * adaptor, retrying every ten seconds until each one succeeds.
 */
package org.cysadex.services.messageBus.JMS;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.log4j.Category;

/**
 * This is the wrapper of a connection, maintains the life
 * cycle of a connection. A connection is shared by all
 * Publishers and Subscribers (JMSAdaptor) with the same
 * connection id, which is built from:
 * - provider URL
 * - login username
 * - a digest of the login password
 * 
 * When creating connection for a Publisher, no authorization
 * is used. The connection id is built inside class JMSAdaptor.
 * 
 */
public abstract class ConnectionWrapper implements ExceptionListener {

  static final long serialVersionUID = 3439536523980252199L;
  
  static final String SHARED_SESSION = "shared_session";
  
  protected String userID     = null;
  protected String userPasswd = null;
  protected String clientID   = null;
  
  protected String factoryJNDI    = null;
  protected Hashtable jndi_Props  = null;
  
  protected Connection conn = null;

  // Key: id of a JMSAdaptor, Obj: JMSAdaptor
  protected HashMap listeners = null;
        
  // Key: id of a JMSAdaptor, Obj: a session of a JMSAdaptor
  protected HashMap sessions  = null;
  
  protected transient Category log = null;

	private String id = null;
	
	public String getId() {
		return id; 
	}

  /**
   * id is the adaptor's connUID, the same value ConnectionManager puts after its queue/topic
   * prefix.
   */
  public ConnectionWrapper(JMSAdaptor adaptor) {
  	
    log = Category.getInstance(this.getClass());
    
  	this.id = adaptor.getConnUID();
  	
    // Credentials and client id are copied only for consuming adaptors. A provider's wrapper keeps
    // them null, which matches JMSAdaptor leaving them out of a provider's connUID.
    if (! adaptor.isProvider()) {
      this.userID         = adaptor.getUserID();
      this.userPasswd     = adaptor.getUserPasswd();
      this.clientID       = adaptor.getClientID();
    }
    
    this.factoryJNDI    = adaptor.getFactoryJNDI();
    this.jndi_Props     = adaptor.getJndi_Props();
        
    this.listeners      = new HashMap();
    this.sessions       = new HashMap();
  }
  
  public abstract boolean resumeConnection();
  
  public abstract Session getSession(boolean isProvider, String adaptorID);
  
  /**
   * The subclass follows the adaptor's type. An adaptor that is neither topic nor queue gets null.
   */
  public static ConnectionWrapper createConnectionWrapper(JMSAdaptor adaptor) throws JMSException {
  	
  	if (adaptor instanceof JMSTopicAdaptor) {
  		return new TopicConnectionWrapper(adaptor);
  	} else if (adaptor instanceof JMSQueueAdaptor) {
  		return new QueueConnectionWrapper(adaptor);
  	}
  	return null;
  }
  
  public void setConnection(Connection conn) throws JMSException {
  	this.conn = conn;
    // The listener is installed before start so that failures reported after the connection starts
    // reach onException.
    conn.setExceptionListener(this);
    conn.start();
  }
  
  public Connection getConnection() {
  	return this.conn;
  }
  
  public void registerListener(String id, JMSAdaptor adaptor) {
  	listeners.put(id, adaptor);
  }
  
  /**
   * The listener entry is removed even if no session was stored for the id. A failure while
   * closing the session is printed and never reaches the caller.
   */
  public void closeSession(String id) {
  	
  	listeners.remove(id);
  	Session s = null;
  	if (null != (s = (Session)sessions.remove(id))) {
  		try {
  			s.close();
  		} catch (Exception e) {
  			System.out.println("[ConnectionWrapper::closeSession] Exception happen when closing session: "+e.getMessage());
  		}
  	}
  }
  
  public void destory() {
  }
  
  /**
   * Counts registered adaptors, not open sessions.
   */
  public int size() {
  	return listeners.size();
  }
  
  public boolean isEmpty() {
  	return listeners.isEmpty();
  }
    
  public void onException(JMSException e) {
  	
  	System.out.println("[ConnectionWrapper::onException] Connection was broken : "+e.getMessage());
  	
  	// close connection
  	System.out.println("[ConnectionWrapper::onException] Close current connection.");
  	// The connection has already failed, so an error while closing it is only printed and
  	// reconnection still goes ahead.
  	try {
  		conn.close();
  	} catch (Exception e1) {
  		System.out.println("[ConnectionWrapper::onException] Exception happen when closing connection : "+e1.getMessage());
  	}
  	
  	System.out.println("[ConnectionWrapper::onException] Trying to resume connection.");
  	int count = 0;
  	// There is no retry limit. The thread that delivered the exception stays here, sleeping ten
  	// seconds between attempts, until resumeConnection returns true.
  	while (! resumeConnection()) {
  		System.out.println("[ConnectionWrapper::onException] Reconnect for "+this.id+", count:"+count);
			try {Thread.sleep(10000);} catch (Exception e1) {log.warn("Error while I'm sleeping. ",e1);}
			count++;
  	}
  	
  	
  	// Sessions in the map belonged to the closed connection, so their entries are dropped before
  	// the adaptors resume on the new one.
  	synchronized(this) {
	  	// Reconnect by invoke JMSAdaptor
	  	sessions.clear();
	  	
	  	Object o = null;
	  	for (Iterator i = listeners.keySet().iterator(); i.hasNext(); ) {
	  		// Adaptors are resumed one at a time in the map's key order. Each is retried every ten
	  		// seconds until its resume returns without an exception, and count restarts at zero
	  		// for each adaptor.
	  		count = 0;
	  		o = i.next();
	  		while (true) {
	  			try {
	  				System.out.println("[ConnectionWrapper::onException] Reconnect for "+o+", count:"+count);
			  		((JMSAdaptor)listeners.get(o)).resume();
			  		break;
	  			} catch (Exception e1) {
	  				count++;
	  				try {Thread.sleep(10000);} catch (Exception e2) {log.warn("Error while I'm sleeping. ",e2);}
	  			}
				}
	  	}
  	}
  	System.out.println("[ConnectionWrapper::onException] Resume connection done.");
  }
  
  public String toString() {
  	
  	StringBuffer sb = null;
  	// If getClientID throws, the header falls back to a fixed text and the connection reference is
  	// left out.
  	try {
  		sb = new StringBuffer("Conection client id:").append(conn.getClientID());
			sb.append("\n").append("Conection reference:").append(conn);
  	} catch (Exception e) {
  		sb = new StringBuffer("Conection client id:").append("Unable to get clint id for Connection");
  	}
		sb.append("\n");
		
  	Object o = null;
  	for (Iterator i = listeners.values().iterator(); i.hasNext(); ) {
  		o = i.next();
  		sb.append("   Connection Listener:").append(((JMSAdaptor)o).getId()).append("\n");
  	}
  	
  	sb.append("\n");
  	
  	for (Iterator i = sessions.keySet().iterator(); i.hasNext(); ) {
  		Object ii = i.next();
  		sb.append("   Session: id = ").append(ii).append(", ref = ").append(sessions.get(ii)).append("\n");
  	}
  	
  	return sb.toString(); 
  }
}
