package me.caldavio.model.utils;

/**
 * Callback for a network request: the handler stores the response body first, then calls run(), so
 * run() can read it through getResponseBody().
 */
public abstract class CallbackNetwork implements Runnable
{
    private byte[] responseBody;

    public void setResponseBody(byte[] responseBody)
    {
        this.responseBody = responseBody;
    }

    public byte[] getResponseBody()
    {
        return responseBody;
    }

    public abstract void run();
}
