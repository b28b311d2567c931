package org.cysadex.services.messageBus.IMS;

import org.cysadex.services.messageBus.DataReceivingException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.Route;

/**
 * Receiver bound to one route name; registers itself with the shared IMS singleton when built, and
 * can poll or run its own delivery thread.
 */
public final class IMSReceiverImpl implements MessageReceiver, Runnable {
    private MessageReceiver receiver = null;

    private IMS myIMS = IMS.getInstance();

    private Thread myThread = null;

    private String rtName = null;

    private int count = 0;//message count in this receiver

    private volatile boolean quit = false;

    private String site = null;
    private String channel = null;
    private boolean isSync = false;

    MessageReceiver realReceiver = null;

    public IMSReceiverImpl(String receiverName, Route rt,
                           MessageReceiver messageReceiver) {
        super();
        this.rtName = rt.getName();
        this.receiver = messageReceiver;
        // Registration happens in the constructor, so building one replaces or adds the receiver
        // for this route name in IMS.
        myIMS.setReceiver(rtName, this);
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public void setChannel(String ch) {
        this.channel = ch;
    }

    public String getChannel() {
        return channel;
    }

    public void setIsSync(boolean b) {
        this.isSync = b;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setRealReceiver(MessageReceiver mr) {
        realReceiver = mr;
    }

   
    /**
     * Delivery goes to the wrapped receiver; if that is null, this call throws a
     * NullPointerException.
     */
    public void onMessage(Message msg) {
        receiver.onMessage(msg);
    }

    
    /**
     * Count rises only when a message is actually returned, so timeouts that yield null are not
     * counted.
     */
    public Message getMessage(long timeout) throws DataReceivingException {
        Message msg = myIMS.getMessage(rtName, timeout);
        if (null != msg)
            count++;
        return msg;
    }

    
    public Message getMessage() throws DataReceivingException {
        Message msg = myIMS.getMessage(rtName);
        if (null != msg)
            count++;
        return msg;
    }

    
    /**
     * The flag parameter is ignored; stop only ends the delivery loop, then the route is
     * unregistered from IMS.
     */
    public void closeSession(boolean bClosePhysicalConnection)
    {
        System.out.println("[IMSReceiverImpl::closeSession] Before closing IMS session." + rtName);
        stop();
        myIMS.removeReceiver(rtName);
        System.out
                .println("[IMSReceiverImpl::closeSession] After closing IMS session." + rtName);
    }

   
    public int getMessageCount() {
        return count;
    }

    
    /**
     * Loop blocks on getMessage and hands each message on; any failure is logged and the loop
     * continues until stop sets quit.
     */
    public void run() {
        System.out
                .println("[IMSReceiverImpl::run] Receiver start successfully :" + rtName);
        while (!quit) {
            try {
                onMessage(getMessage());
            } catch (Exception e) {
                System.out
                        .println("[IMSReceiverImpl::run] Exception happen when deliver IMS :"
                                + e.getMessage());
            } catch (Throwable e) {
                System.out
                        .println("[IMSReceiverImpl::run] Fatal Error happen when deliver IMS :"
                                + e.getMessage());
            }
        }

        System.out.println("[IMSReceiverImpl::run] IMS session closed:" + rtName);
    }

    /**
     * Only receivers with a callback get a thread; receivers built without one are meant for
     * polling.
     */
    public void start() {
        if (null != receiver) {
            quit = false;
            myThread = new Thread(this);
            myThread.start();
        }
    }

    /**
     * The thread stops only after its current getMessage returns, since quit is checked between
     * iterations.
     */
    public void stop() {
        if (null != receiver) {
            quit = true;
        }
    }
}
