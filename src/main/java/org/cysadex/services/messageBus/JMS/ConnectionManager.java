/*
 * Keeps one shared ConnectionWrapper per connection key for the whole process and passes adaptor
 * session requests to it. getInstance creates the single instance on first use, and its
 * constructor also starts a daemon thread that prints every wrapper every two minutes. getSession
 * and closeSession both go through getConnectionWrapper, which finds or creates the wrapper for
 * the adaptor's kind and connUID. It also makes sure the adaptor is registered as one of that
 * wrapper's listeners before forwarding the call.
 */
package org.cysadex.services.messageBus.JMS;

import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.Context;

public class ConnectionManager implements Runnable {

  public static final long serialVersionUID = 3439536529440052199L;  
	private static Object lock = new Object();
  /**
   * volatile lets a thread that skips the lock in getInstance see a fully constructed instance.
   */
  private static volatile ConnectionManager myInstance = null;
  
  private Context jndiContext = null;
  private HashMap connections = null;
    
  private ConnectionManager() {
  	connections = new HashMap();
  	// The thread is a daemon, so the endless dump loop in run never keeps the JVM alive by itself.
  	Thread t = new Thread(this);
  	t.setDaemon(true);
  	t.start();
  }
  
  public static ConnectionManager getInstance() {
  	if (null == myInstance) {
  		synchronized(lock) {
				// Checked again under the lock so that two threads that both saw null still create
				// only one instance.
				if (null == myInstance) {
					myInstance = new ConnectionManager();
				}
  		}
		}
  	return myInstance;
  }
  
  public Session getSession(JMSAdaptor adaptor) throws JMSException {
		return getConnectionWrapper(adaptor).getSession(adaptor.isProvider(), adaptor.getId());
  }
  
  /**
   * This also goes through getConnectionWrapper, so a wrapper may be created and the adaptor
   * registered just before the wrapper removes it again.
   */
  public void closeSession(JMSAdaptor adaptor) throws JMSException {
		getConnectionWrapper(adaptor).closeSession(adaptor.getId());
  }
  
  private ConnectionWrapper getConnectionWrapper(JMSAdaptor adaptor) throws JMSException {
		
		ConnectionWrapper conn = null;
		// Topic and queue connections to one server are kept apart.
		String key = (adaptor instanceof JMSQueueAdaptor ? "queue:" : "topic:") + adaptor.getConnUID();

		System.out.println("[ConnectionManager::getConnectionWrapper] client adaptor connection uid : "+adaptor.getConnUID()); 
		if (null == (conn = (ConnectionWrapper)connections.get(key))) {
  		conn = ConnectionWrapper.createConnectionWrapper(adaptor);
  		connections.put(key, conn);
  		System.out.println("[ConnectionManager::getConnectionWrapper] New connection : "+conn);
  	} else {
  		System.out.println("[ConnectionManager::getConnectionWrapper] Reuse connection : "+conn);
  	}
  	// The comparison is by identity. The same adaptor is not registered twice, and a different
  	// adaptor object with the same id replaces the earlier one.
  	if (adaptor != conn.listeners.get(adaptor.getId())) {
			conn.registerListener(adaptor.getId(), adaptor);
		}
  	return conn;
  }
  
  public String toString() {
  	StringBuffer sb = new StringBuffer();
  	
  	Object o = null;
  	for (Iterator i = connections.values().iterator(); i.hasNext(); ) {
  		o = i.next();
  		sb.append(o).append("\n");
  	}
  	return sb.toString();
  }
  
  public void run() {
  	while (true) {
  		try {
  			System.out.println("[ConnectionManager::run] ============================================== ");
  			System.out.println(this);
  			System.out.println("[ConnectionManager::run] ============================================== ");
  			// 120000 ms is two minutes. Any exception, including an interrupt, is swallowed, so
  			// the loop never ends.
  			Thread.sleep(120000l);
  		} catch (Exception e) {}
  	}
  }
}
