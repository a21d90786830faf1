/*
 * Holds a blocking deque without duplicate entries and hands out the most recently added entry
 * first.
 */
package com.jaltatia.vms.common;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class UniqueDeque<T> {

    private BlockingDeque<T> deque;

    public UniqueDeque() {
        deque = new LinkedBlockingDeque<>();
    }

    /**
     * Entries equal to one already held are dropped. The default unbounded deque means put only
     * waits once Integer.MAX_VALUE entries are held.
     */
    public synchronized void add(T entity) {
        try {
            if (!deque.contains(entity)) {
                deque.put(entity);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks while empty and takes from the tail that add appends to, so the order is last in,
     * first out.
     */
    public T take() throws InterruptedException {
        try {
            return deque.takeLast();
        } catch (InterruptedException e) {
            throw e;
        }
    }
}
