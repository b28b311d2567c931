/*
 * Builds JMS transmitters and receivers for a Route by reading option flags from its type string.
 * "-q" selects a queue instead of a topic, "-g" selects pull mode instead of a listener, and "-d"
 * makes a topic subscription durable. createRoute and deleteRoute only report whether the type is
 * exactly "JMS Topic" or "JMS Queue"; they create or delete nothing.
 */
package org.cysadex.services.messageBus.JMS;

import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.MessageTrancieverFactory;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

public class JMSTrancieverFactoryImpl extends MessageTrancieverFactory {
	public JMSTrancieverFactoryImpl(){
		super();
	}

	public boolean createRoute(Route route)
	{
		String type = route.getType();

		try{
			// Flag-style types such as "JMS -t -l" do not match, so they return false.
			if("JMS Topic".equals(type)){
			return true;
			}
			else if("JMS Queue".equals(type)){
				return true;
			}
			return false;
		}catch(Exception e){
			// A null route makes getType throw, which is reported as false.
			return false;
		}
	}

	public boolean deleteRoute(Route route)
	{
		String type = route.getType();

		try{
			if("JMS Topic".equals(type)){
					return true;
			}
			else if("JMS Queue".equals(type)){
				return true;
			}
			return false;
		}catch(Exception e){
			return false;
		}
}


	
	public MessageTransmitter createTransmitter(Route route) throws InitException
	{
		boolean isTopic = true;
		// Matches "-q" anywhere in the type. A null type throws NullPointerException here, outside
		// the try.
		if(-1 != route.getType().indexOf("-q"))
			isTopic = false;

		try {
			if(isTopic)
				return new JMSTopicMessageTransmitterImpl(route);
			else
				return new JMSQueueMessageTransmitterImpl(route);
		}
		catch(Exception e){
			throw new InitException(e.getMessage());
		}
	}

	public MessageReceiver createReceiver
	(String clientId,String id,
	 Route route,MessageReceiver receiver) throws InitException{
		boolean isTopic = true;
		boolean isListener = true;
		boolean isDurable = true;
		String type = route.getType();
		// Example: "JMS -t -l -d" has no "-q" or "-g" but has "-d", giving a durable topic
		// listener. "JMS -q -g" gives a pull-mode queue receiver, with isDurable false and not
		// used.
		if(-1 != type.indexOf("-q"))
			isTopic = false;
		if(-1 != type.indexOf("-g"))
			isListener = false;
		if(-1 == type.indexOf("-d"))
			isDurable = false;
		
		System.out.println("[JMSTrancieverFactoryImpl::createReceiver] isTopic="+isTopic + ", isListener="+isListener + ", isDurable="+isDurable);

		try {
			// Set before construction, so the adaptor can read the client id from the same route
			// properties.
			route.getProperties().setProperty(JMSAdaptor.CLIENT_ID,clientId);
			if(isTopic){
				try{
					if(isListener){
						return new JMSTopicMessageReceiverImpl(id,route,receiver,isDurable);
					}
					else{
						// A null callback makes the receiver skip listener registration and wait
						// for getMessage calls.
						return new JMSTopicMessageReceiverImpl(id,route,null,isDurable);
					}
				}catch(Exception e){
					throw new InitException("Unable to create message " +
										"receiver due to naming look up:"+e.getMessage());
				}
			}
			else{
				try{
					if(isListener)
						return new JMSQueueMessageReceiverImpl(id,route,receiver);
					else
						return new JMSQueueMessageReceiverImpl(id,route,null);			
				}catch(Exception e){
					// Unlike the topic branch, this message leaves out the cause's text.
					throw new InitException("Unable to create message " +
										"receiver due to naming look up!");
				}
			}
		}
		catch(Exception e){
			// Rewraps the inner InitException, keeping its message.
			throw new InitException(e.getMessage());
		}
	}
}
