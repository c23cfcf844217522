/*
 * Downloads queued image URLs one after another on a shared executor and passes each 200 response
 * body to the listener. add() skips URLs already queued and schedules run() only when mRunning
 * flips from false to true, so at most one run drains the queue at a time. A URL stays queued
 * until its fetch finishes, which keeps duplicate adds out in the meantime.
 */
package de.renberel.app.util;

import android.util.Log;

import de.renberel.app.interfaces.OnImageLoadedListener;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A queue for loading images from the web in a thread pool. Duplicate URLs
 * are ignored.
 */
public class ImageLoaderQueue implements Runnable {
    protected static final String TAG = ImageLoaderQueue.class.getSimpleName();

    private final ExecutorService mThreadPool;
    private final OnImageLoadedListener mOnImageLoadedListener;

    private final AtomicBoolean mRunning = new AtomicBoolean();
    private final ConcurrentLinkedQueue<String> mTaskQueue = new ConcurrentLinkedQueue<String>();

    public ImageLoaderQueue(ExecutorService threadPool, OnImageLoadedListener onImageLoadedListener) {
        mThreadPool = threadPool;
        mOnImageLoadedListener = onImageLoadedListener;
    }

    public void add(String imageURL) {
        // The substring is replaced before the duplicate check, so the rewritten URL is what is
        // compared and fetched.
        imageURL = imageURL.replace("fs-test", "fs02");
        synchronized (mTaskQueue) {
            if (!mTaskQueue.contains(imageURL)) {
                mTaskQueue.add(imageURL);
            }
        }
        if (mRunning.compareAndSet(false, true)) {
            mThreadPool.execute(this);
        }
    }

    @Override
    public void run() {
        try {
            final HttpClient httpClient = new DefaultHttpClient();
            String imageURL;
            // peek rather than poll keeps the URL in the queue during the fetch; the finally below
            // removes it whether the fetch succeeded, failed or got a non-200 status, so it is not
            // retried unless added again.
            while ((imageURL = mTaskQueue.peek()) != null) {
                try {
                    final HttpGet request = new HttpGet(imageURL);
                    final HttpResponse response = httpClient.execute(request);
                    final int status = response.getStatusLine().getStatusCode();

                    final HttpEntity entity = response.getEntity();
                    if (status == HttpStatus.SC_OK && entity != null) {
                        // The listener receives the live content stream and must read it before
                        // returning, since consumeContent follows right after.
                        mOnImageLoadedListener.imageLoaded(imageURL, entity.getContent());
                    } else {
                        Log.e(TAG, "HTTP code " + status + " while loading image");
                    }

                    if (entity != null) {
                        entity.consumeContent();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error while loading image", ex);
                } finally {
                    synchronized (mTaskQueue) {
                        mTaskQueue.remove(imageURL);
                    }
                }
            }
        } finally {
            mRunning.set(false);
            // An add() after the last peek saw the flag still set and scheduled nothing.
            if (!mTaskQueue.isEmpty() && mRunning.compareAndSet(false, true)) {
                mThreadPool.execute(this);
            }
        }
    }
}
