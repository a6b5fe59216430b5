package me.caldavio.model.utils;

/**
 * Callback that carries a success flag; set it before calling run() so run() can branch on it.
 */
public abstract class CallbackCaldavio implements Runnable
{
    private boolean success;

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean getSuccess()
    {
        return success;
    }

    public abstract void run();
}
