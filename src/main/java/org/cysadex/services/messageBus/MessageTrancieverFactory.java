package org.cysadex.services.messageBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Its purpose is to centralize complex creation objects in one place. It
 * provides an interface for creating new objects. It lets a class or object
 * defer instantiation to its subclasses.
 *
 */
public abstract class MessageTrancieverFactory {
	/**
	 * One cached factory per class name, shared by all buses.
	 */
	private static Map myFactorys = Collections.synchronizedMap(new HashMap());

	/**
	 * Get the factory for the given class name, loading and caching it on
	 * first use.
	 *
	 * @return An instance of the factory.
	 */
	public static MessageTrancieverFactory getFactory(String factory_) {
		MessageTrancieverFactory myInstance = null;
		// Double-checked under the map lock so each class is loaded once.
		if (null == (myInstance = (MessageTrancieverFactory) myFactorys.get(factory_))) {
			synchronized (myFactorys) {
				if (null == (myInstance = (MessageTrancieverFactory) myFactorys.get(factory_))) {
					myInstance = loadFactory(factory_);
					// A failed load caches null, so later calls for that name return null without
					// retrying.
					myFactorys.put(factory_, myInstance);
				}
			}
		}
		return myInstance;
	}

	/**
	 * Create a route.
	 * @param route_ Route.
	 */
	public abstract boolean createRoute(Route route_);
	
	/**
	 * Delete a route.
	 * @param route_ Route.
	 */
	public abstract boolean deleteRoute(Route route_);
	
	/**
	 * Create a transmitter.
	 * @param route_ Route.
	 * @return MessageTransmitter.
	 */
	public abstract MessageTransmitter createTransmitter(Route route_)
			throws InitException;

	/**
	 * Create a receiver.
	 * @param loadBalancerNodeName_ Node id name
	 * @param routeName_ Route id name.
	 * @param route_ Route.
	 * @param handler Receiver handler to handle this message.
	 * @return MessageReceiver.
	 */
	public abstract MessageReceiver createReceiver(String loadBalancerNodeName_,
			String routeName_, Route route_, MessageReceiver handler)
			throws InitException;

	private static MessageTrancieverFactory loadFactory(final String cls_) {
		Object factory = null;
		try {
			// The class needs a public no-argument constructor; failures are printed and yield
			// null.
			factory = Class.forName(cls_).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (MessageTrancieverFactory) factory;
	}
}
