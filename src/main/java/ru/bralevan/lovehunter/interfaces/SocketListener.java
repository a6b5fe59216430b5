package ru.bralevan.lovehunter.interfaces;

/**
 * Receives a socket event name with its payload as varargs.
 */
public interface SocketListener {
    void onSocketEvent(String event, Object... data);
}
