package com.valsafen.mediacodec.playerext;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A worker thread of the media pipeline that handles numbered commands one at a time. Commands
 * run with the thread's lock held, so other threads can hold the lock to keep them out.
 */
public abstract class PlayerThread {
    private final HandlerThread thread;
    private final Looper looper;
    private final ReentrantLock lock = new ReentrantLock();
    private Handler handler;

    /**
     * @param looper the looper to run on, or null for a thread of its own
     * @param priority the Java thread priority of an own thread
     * @param name the thread's name
     */
    public PlayerThread(Looper looper, int priority, String name) {
        this.looper = looper;
        this.thread = looper == null ? new HandlerThread(name) : null;
        if (thread != null) {
            thread.setPriority(priority);
        }
    }

    public synchronized void start() {
        if (thread != null) {
            thread.start();
        }
        handler = new Handler(thread != null ? thread.getLooper() : looper, message -> {
            lock.lock();
            try {
                handleMessages(message.what);
            } finally {
                lock.unlock();
            }
            return true;
        });
    }

    public synchronized void quit() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quitSafely();
        }
    }

    /**
     * Queues the command once: a pending command with the same id is dropped first.
     */
    public synchronized void removeAndSendMessage(int cmdId) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(cmdId);
        handler.sendEmptyMessage(cmdId);
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public abstract void handleMessages(int cmdId);
}
