/*
 * Stand-in for Google Analytics' Tracker; see GoogleAnalytics and README.md, "Stand-ins".
 */
package com.google.android.gms.analytics;

public class Tracker {
}
