package org.cysadex.services.messageBus.IMS;

import java.util.HashMap;

import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.IMS.queue.ListQueue;

/**
 * The in-process message service: one receiver and one queue per route name, shared by all the
 * IMS transmitters and receivers of the process.
 */
public final class IMS {

    /**
     * Created eagerly, so getInstance needs no lock and every caller shares this one instance.
     */
    private static final IMS myInstance = new IMS();

    // Key: route name, Obj: IMSReceiverImpl
    private HashMap receivers = new HashMap();

    // Key: route name, Obj: ListQueue of the route's receiver
    private HashMap queues = new HashMap();

    private IMS() {
    }

    public static IMS getInstance() {
        return myInstance;
    }

    /**
     * Registers the receiver of a route, with a new queue; an earlier one is replaced.
     */
    public synchronized void setReceiver(String route, IMSReceiverImpl receiver) {
        receivers.put(route, receiver);
        queues.put(route, new ListQueue());
        notifyAll();
    }

    /**
     * Drops the receiver of a route and wakes those waiting on it.
     */
    public synchronized void removeReceiver(String route) {
        receivers.remove(route);
        queues.remove(route);
        notifyAll();
    }

    /**
     * A sync receiver gets the message in the sender's thread; otherwise it is queued.
     */
    public void sendMessage(String route, Message message)
            throws MessageTransmitException {
        IMSReceiverImpl receiver = null;
        // The lock covers only finding the receiver and queueing. A sync receiver's onMessage runs
        // after the lock is released, so other routes are not held up meanwhile.
        synchronized (this) {
            if (null == (receiver = (IMSReceiverImpl) receivers.get(route))) {
                throw new MessageTransmitException("No receiver for route " + route);
            }
            if (!receiver.getIsSync()) {
                ((ListQueue) queues.get(route)).enq(message);
                // Waiters on every route share this monitor, so notifyAll, not notify, is needed
                // to reach the one waiting on this route.
                notifyAll();
                return;
            }
        }
        receiver.onMessage(message);
    }

    /**
     * Waits until a message is queued; null once the receiver is removed.
     */
    public Message getMessage(String route) {
        return getMessage(route, 0);
    }

    /**
     * Waits at most timeout ms (0: no limit); null if no message came or the receiver is removed.
     */
    public synchronized Message getMessage(String route, long timeout) {
        ListQueue queue = (ListQueue) queues.get(route);
        long end = System.currentTimeMillis() + timeout;
        try {
            // Stops once the route's queue is removed or replaced by setReceiver, so a waiter
            // never reads a queue it did not start on.
            while (null != queue && queue == queues.get(route)) {
                Message msg = (Message) queue.deq();
                if (null != msg) {
                    return msg;
                }
                long left = end - System.currentTimeMillis();
                if (0 < timeout && 0 >= left) {
                    return null;
                }
                // Example: with a timeout of 100 and 40 ms gone, this waits 60 more. A wakeup
                // without a message loops back and recomputes.
                wait(0 < timeout ? left : 0);
            }
        } catch (InterruptedException e) {
            System.out.println("[IMS::getMessage] Interrupted while waiting on route " + route);
        }
        return null;
    }
}
