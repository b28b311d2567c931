package org.cysadex.services.messageBus.IMS.queue;

import java.io.Serializable;

/**
 * Minimal FIFO contract; deq returns null when nothing is queued.
 */
public interface Queue extends Serializable{ 
  boolean enq(Object message);
  Object deq();
  int length();
}
