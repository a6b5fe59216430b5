package me.caldavio.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import me.caldavio.Caldavio;
import me.caldavio.model.RateManager;
import me.caldavio.model.CaldavioRateUsage;

/**
 * CaldavioOverlayView is parent class of all overlays that are over the screen
 */
public abstract class CaldavioOverlayView
{
    /**
     * Set by subclasses (the star count, or 0) before generateRateUsage reads it.
     */
    int rate_result;
    Context context;
    LayoutInflater inflater;
    WindowManager windowManager;
    WindowManager.LayoutParams params;

    View overlay;
    boolean isShown;

    public CaldavioOverlayView(Context context, LayoutInflater inflater, WindowManager windowManager,
                           WindowManager.LayoutParams params)
    {
        this.context = context;
        this.inflater = inflater;
        this.windowManager = windowManager;
        this.params = params;

        isShown = false;

        // createView() runs inside the constructor, before subclass fields are set; it may use
        // only the fields assigned above.
        overlay = createView();
    }

    void openStore()
    {
        RateManager.rateApp(context);
    }

    void openCaldavio()
    {
        Caldavio.getInstance().showChat("User is not satisfied");
    }

    /**
     * The isShown flag keeps WindowManager from adding the same view twice, which would throw.
     */
    public void showView()
    {
        if(!isShown)
        {
            setShown(true);
            windowManager.addView(getView(), getParams());
        }
    }

    /**
     * The flag also guards removeView, which throws for a view that is not attached.
     */
    public void hideView()
    {
        if(isShown)
        {
            setShown(false);
            windowManager.removeView(getView());
        }
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean isShown) {
        this.isShown = isShown;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public View getView() {
        return overlay;
    }

    /**
     * Each user action hides the overlay, updates RateManager, then records the usage with the
     * current rate_result.
     */
    protected void userGoesToStore()
    {
        openStore();
        hideView();
        RateManager.rateClicked();
        generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult.store);
    }

    protected void userGoesToSupport()
    {
        openCaldavio();
        hideView();
        RateManager.rateClicked();
        generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult.support);
    }

    protected void userCancelledRate()
    {
        hideView();
        RateManager.cancelRate();
        generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult.cancel);
    }

    protected void userAskedForLater()
    {
        hideView();
        RateManager.rateLater();
        generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult.later);
    }

    protected abstract void generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult result);

    public abstract View createView();
}
