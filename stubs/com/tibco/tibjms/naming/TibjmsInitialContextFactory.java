/*
 * STAND-IN, for tests and runs only: the TIBCO EMS JNDI factory that JMSTest names can't be had
 * here. It hands on to ActiveMQ's JNDI factory. The broker comes from the system property
 * "stub.jms.url" (default: an in-VM broker on this machine), never from the provider URL; a name
 * that the ActiveMQ context does not hold is taken as the topic of that name.
 */
package com.tibco.tibjms.naming;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class TibjmsInitialContextFactory implements InitialContextFactory {

	public static final String BROKER_URL = "stub.jms.url";

	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		// Replaces any caller's provider URL, unlike TIBCO's factory, which connects to the server
		// that URL names.
		env.put(Context.PROVIDER_URL, System.getProperty(BROKER_URL,
				"vm://localhost?broker.persistent=false&broker.useJmx=false"));
		final Context context = new ActiveMQInitialContextFactory().getInitialContext(env);
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Context.class }, (proxy, method, args) -> {
					try {
						return method.invoke(context, args);
					} catch (InvocationTargetException e) {
						if (e.getCause() instanceof NameNotFoundException
								&& "lookup".equals(method.getName()) && args[0] instanceof String) {
							return new ActiveMQTopic((String) args[0]);
						}
						throw e.getCause();
					}
				});
	}
}
