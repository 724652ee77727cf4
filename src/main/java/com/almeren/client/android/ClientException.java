/*
 * Checked exception for client failures; its four constructors only pass a message, a cause or
 * both to Exception.
 */
package com.almeren.client.android;

class ClientException extends Exception {

    public ClientException() {
        super();
    }

    public ClientException(String msg) {
        super(msg);
    }

    public ClientException(String msg, Throwable t) {
        super(msg, t);
    }

    public ClientException(Throwable t) {
        super(t);
    }
}
