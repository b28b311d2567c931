/*
 * Base for the queue and topic adaptors. The Properties constructor reads the connection settings,
 * builds the JNDI environment and computes connUID, which ConnectionManager prefixes with the
 * adaptor kind to decide which adaptors share a connection. Subclasses report through isProvider
 * whether they send. That answer decides whether the credentials go into connUID and into the
 * ConnectionWrapper. Subclasses also implement resume, which ConnectionWrapper calls after the
 * connection has been re-established.
 */
package org.cysadex.services.messageBus.JMS;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.cysadex.services.messageBus.InitException;

/**
 * An abstract class to reuse code for JMS
 * 
 */
public abstract class JMSAdaptor {
  
  static final long serialVersionUID = 3439536529489452199L;
  
  protected transient Category log = null;
  
  /**
   * Property keys read from the configuration. The constructor reads the connection keys, and
   * JMSQueueAdaptor reads QUEUE_NAME.
   */
  public static final String INIT_CONTEXT_FACTORY = "factory";
  public static final String PROVIDER_URL         = "provider-url";
  public static final String URL_PKG_PREFIXES     = "pkg-prefixes";
  public static final String CON_FAC_JNDI         = "jndi-name";
  public static final String USER_ID              = "user-id";
  public static final String USER_PASSWD          = "user-pass";
  public static final String CLIENT_ID            = "client-id";
  public static final String QUEUE_NAME           = "queue";
  public static final String TOPIC_NAME           = "topic";
  
  private String id = null;
  
  protected Hashtable jndi_props = null;
  protected String factoryJNDI   = null;
  protected String userID        = null;
  protected String userPasswd    = null;
  protected String clientID      = null;
	
	// The production Service URL + User id + a digest of the password as
	// the unique Connectiom id, because we share the connection.
	protected String connUID       = null;
	
  public void setId(String id) {
  	this.id = id;
  }
  
  public String getId() {
  	return this.id;
  }
  
  public Hashtable getJndi_Props() {
		return jndi_props;
	}

	public String getFactoryJNDI() {
		return factoryJNDI;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public String getClientID() {
		return clientID;
	}
	
	

	public String getConnUID() {
		return connUID;
	}

	/**
	 * This constructor sets nothing, so log, the JNDI environment and connUID all stay null.
	 */
	public JMSAdaptor() throws InitException {
		
	}
	

  public JMSAdaptor(Properties prop) throws InitException {
  
    try {
    	
    	log = Category.getInstance(this.getClass());
    			
      // The factory name defaults to an empty string. Credentials and client id default to null,
      // which keeps them out of connUID and makes JMSHelper create connections without
      // credentials.
      factoryJNDI   = prop.getProperty(CON_FAC_JNDI, "");
      userID        = prop.getProperty(USER_ID, null);
      userPasswd    = prop.getProperty(USER_PASSWD, null);
      clientID      = prop.getProperty(CLIENT_ID, null);
      
      String initCon    = prop.getProperty(INIT_CONTEXT_FACTORY, "");
      String provideURL = prop.getProperty(PROVIDER_URL, "");
      String URLpkgs    = prop.getProperty(URL_PKG_PREFIXES, "");
            
      // All four environment entries are always present, with empty strings for missing
      // properties. JMSHelper uses the table's toString as its context cache key, so adaptors with
      // identical settings share one InitialContext.
      this.jndi_props = new Hashtable();
      this.jndi_props.put(Context.INITIAL_CONTEXT_FACTORY, initCon);
      this.jndi_props.put(Context.PROVIDER_URL,            provideURL);
      this.jndi_props.put("java.naming.rmi.security.manager", "yes");
      this.jndi_props.put(Context.URL_PKG_PREFIXES,        URLpkgs);
      
      // The production Service URL + User id + a digest of the password as
			// the unique Connectiom id, because we share the connection.
      if (null != userID && null != userPasswd && (! isProvider())) {
      	connUID = provideURL+"_"+userID+"_"+new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(userPasswd.getBytes("UTF-8"))).toString(16);
      } else {
      	// Providers, and consumers missing either credential, share a connection by provider URL
      	// alone.
      	connUID = provideURL;
      }
      
      System.out.println("[JMSAdaptor] connUID      : "+connUID);
      System.out.println("[JMSAdaptor] Factory JNDI : "+factoryJNDI);
      System.out.println("[JMSAdaptor] User ID      : "+userID);
      // Only whether a password is set is printed, never its value.
      System.out.println("[JMSAdaptor] User PassWord: "+(null == userPasswd ? null : "********"));
      System.out.println("[JMSAdaptor] Client ID    : "+clientID);
      System.out.println("[JMSAdaptor] Initcontext  : "+initCon);
      System.out.println("[JMSAdaptor] Provider URL : "+provideURL);
      System.out.println("[JMSAdaptor] PKG prefix   : "+URLpkgs);
    } catch (Exception e) {
      throw new InitException("JMSAdapter : " + e.getMessage());
    }
  }
  
  public abstract boolean isProvider();
  
  protected abstract void resume() throws NamingException, InitException;
  
  public abstract void closeSession() throws JMSException;
}
