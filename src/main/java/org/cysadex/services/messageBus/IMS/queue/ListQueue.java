package org.cysadex.services.messageBus.IMS.queue;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Unbounded FIFO queue on an ArrayList; the file name and metadata constructor arguments are
 * ignored.
 */
public class ListQueue implements Queue {
    static final long serialVersionUID = 4711293984479678969L;

    protected final ArrayList repositry = new ArrayList();

    public ListQueue() {

    }

    public ListQueue(String fileName, Properties metadata) {

    }

  
    public void finalize() {
        repositry.clear();
    }

  
    /**
     * Null messages are rejected with false, so deq returning null always means the queue was
     * empty.
     */
    public boolean enq(Object message) {
        if (null == message)
            return false;

        try {
            synchronized (this) {
                repositry.add(message);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    
    public Object deq() {
        Object m = null;
        // Empty check and removal share one lock so two callers cannot both take the last element.
        synchronized (this) {
            if (0 >= length())
                return m;
            // Removing index 0 shifts the remaining elements, so each deq costs time linear in the
            // queue length.
            m = repositry.remove(0);
        }

        return m;
    }

   
    public int length() {
        return repositry.size();
    }

    // test
    public static void main(String[] args) {
        ListQueue q = new ListQueue();
        q.enq("a");
        q.enq("b");
        q.enq("c");
        q.enq("d");
        q.enq("e");
        q.enq("f");
        System.out.println("Q length : " + q.length());

        System.out.println("deq : " + q.deq());
        System.out.println("Q length : " + q.length());

        System.out.println("deq : " + q.deq());
        System.out.println("Q length : " + q.length());

        System.out.println("deq : " + q.deq());
        System.out.println("Q length : " + q.length());
    }
}
