package com.jw.http;

/**
 * Watches the progress of a request made through HotInterface. Every request of the app passes
 * none (null), so it declares nothing yet.
 */
public interface ProgressListener {
}
