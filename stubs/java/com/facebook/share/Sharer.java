// Stand-in for the Facebook SDK (not served here).
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
