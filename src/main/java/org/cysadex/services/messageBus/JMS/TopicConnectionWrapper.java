package org.cysadex.services.messageBus.JMS;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TopicConnection;

/**
 * A connection wrapper for topic connections.
 */
public class TopicConnectionWrapper extends ConnectionWrapper{
	final static long serialVersionUID = 3439544523980252199L;

	public TopicConnectionWrapper(JMSAdaptor adaptor)throws JMSException{
		super(adaptor);
		// Unlike queues, topic connections get the client id, which durable subscriptions need.
		super.setConnection(
		JMSHelper.createTopicConnection(userID,userPasswd,clientID,factoryJNDI,jndi_Props));
	}

	public boolean resumeConnection(){
		try{
			super.setConnection(
			JMSHelper.createTopicConnection(userID,userPasswd,clientID,factoryJNDI,jndi_Props));
		}catch(Exception e){
			// Failure is reported as false instead of thrown.
			return false;
		}
		return true;
	}


	/*
	 * getSession
	 *
	 * Returns the shared session, or the session owned by the given id,
	 * creating it when missing.
	 * */
	public Session getSession(boolean isShared,String id){
		Object session = null;
		//Shared Session
		if(isShared){
			// Checked again inside the lock, so only one thread creates the shared session.
			session = sessions.get(SHARED_SESSION);
			if(null == session){
				synchronized(this){
					session = sessions.get(SHARED_SESSION);
					if(null == session){
						session = createSession();
						sessions.put(SHARED_SESSION,session);
					}
				}
			}
		}
		//Owned Session
		else{
			// Each id keeps its own session, which is created on first use and reused afterwards.
			session = sessions.get(id);
			if(null == session){
				session = createSession();
				sessions.put(id,session);
			}
		}
		return (Session)session;
	}

	/*
	 * createSession
	 *
	 * Used create new instance of session;
	 * */
	private Session createSession(){
		Session session = null;
		try{
			try{
				// With no connection the result is null instead of an exception.
				if(null != conn){
					session =((TopicConnection)conn).createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
				}
			}catch(Exception e){e.printStackTrace();}
		}
		catch(Exception e){
			log.error(e);
			return null;
		}
		return session;
	}
}
