/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves: only the members the app
 * calls. Every load succeeds at once on the calling thread; no ad is fetched or shown.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
