package com.ixnevio.gamecenter.utl;

/**
 * What a caller of UpdateAppUtl.networkError hands in beside the message; the dialog itself
 * calls nothing on it.
 */
public interface ErrorInterface {
}
