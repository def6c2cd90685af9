package com.ixnevio.gamecenter.net;

public interface CallBack {

    /**
     * The server's answer, or the error text when there was none; runs on the main thread.
     */
    void callBack(String result);
}
