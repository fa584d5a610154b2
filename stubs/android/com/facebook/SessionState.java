/*
 * Stand-in for the Facebook SDK 3's SessionState, part of a sign-in service. See Session and
 * README.md, "Stand-ins".
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
