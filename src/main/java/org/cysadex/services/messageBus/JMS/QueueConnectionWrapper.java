/*
 * Holds a JMS queue connection built from connection settings inherited from ConnectionWrapper,
 * and hands out queue sessions from it. It gives either one shared session or one session per
 * session id, cached in the inherited sessions map. Sessions are non-transacted and use automatic
 * acknowledgement.
 */
package org.cysadex.services.messageBus.JMS;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;

public class QueueConnectionWrapper extends ConnectionWrapper{	
	final static long serialVersionUID = 3439566623980252199L;

	public QueueConnectionWrapper(JMSAdaptor adaptor)throws JMSException{
		super(adaptor);
		super.setConnection(
			JMSHelper.createQueueConnection(userID,userPasswd,factoryJNDI,jndi_Props));		
	}

	/**
	 * Replaces the connection with a new one; false means creation failed.
	 */
	public boolean resumeConnection(){
		try{
			super.setConnection(
				JMSHelper.createQueueConnection(userID,userPasswd,factoryJNDI,jndi_Props));
		}catch(Exception e){
			return false;
		}
		return true;
	}
	////////////////////////////////////////////////////////////// 
	// Shared Session
	// 
	// One shared session is kept for the queue connection;
	// each other id gets a session of its own.
	// 
	////////////////////////////////////////////////////////////// 
	public Session getSession(boolean isShare, String sessionId)
	{
		Object session = null;
		//Shared Session
		if(isShare){
			session = sessions.get(SHARED_SESSION);
			if(null == session){
				// The second lookup under the lock stops two threads from both creating the shared
				// session.
				synchronized(this){
					session = sessions.get(SHARED_SESSION);
					if(null == session){
						try{ 
							session = ((QueueConnection)conn).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
							sessions.put(SHARED_SESSION,session);
						}catch(Exception e){
							log.error(e);
							// Nothing is cached on failure, so a later call tries again.
							return null;
						}
					}
				}
			}
		}
		//Owned Session
		else{
			session = sessions.get(sessionId);
			if(null == session){
				try{
					session = ((QueueConnection)conn).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
					sessions.put(sessionId,session);
				}catch(Exception e){
					log.error(e);
					return null;
				}
			}
		}
		return (Session)session;
	}
}
