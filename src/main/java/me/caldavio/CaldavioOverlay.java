package me.caldavio;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.WindowManager;

import me.caldavio.overlays.CaldavioOverlayView;
import me.caldavio.overlays.CaldavioRate;
import me.caldavio.overlays.CaldavioStars;

/**
 * Unbound service that shows rate and stars prompts as system overlay windows. Which prompt
 * appears is chosen by keys in the start intent.
 */
public class CaldavioOverlay extends Service{
    protected CaldavioOverlayView[] overlays;
    protected LayoutInflater inflater;
    protected WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
        // The array has one slot each for RATE (0) and STARS (1), indexed by TypeOfOverlay values.
        overlays = new CaldavioOverlayView[2];
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Overlays are built lazily and kept for the life of the service, so repeated starts reuse
        // the same views.
        if (overlays[TypeOfOverlay.RATE.getValue()] == null) {
            initRate();
        }
        if (overlays[TypeOfOverlay.STARS.getValue()] == null) {
            initStars();
        }

        boolean isShownRate = false;
        boolean isShownStars = false;

        // The intent can be null when the system restarts the service; in that case neither prompt
        // is requested.
        if(intent != null && intent.getExtras() != null) {
            isShownRate = intent.getExtras().containsKey("caldavio.send_rate");
            isShownStars = intent.getExtras().containsKey("caldavio.send_stars");
        }

        // At most one prompt shows at a time, and stars win when both keys are present.
        if (!isRatingAskShown()) {
            if (isShownStars) {
                showStars();
            } else if(isShownRate) {
                showRate();
            }
        }

        // Uses the default Service start mode.
        return super.onStartCommand(intent,flags,startId);
    }

    private boolean isRatingAskShown() {
        return overlays[TypeOfOverlay.RATE.getValue()].isShown() || overlays[TypeOfOverlay.STARS.getValue()].isShown();
    }

    private void initStars() {
        WindowManager.LayoutParams lpStars = new WindowManager.LayoutParams(//Вспливающее окно
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        lpStars.windowAnimations = android.R.style.Animation_Dialog;
        CaldavioOverlayView stars = new CaldavioStars(getApplicationContext(), inflater, windowManager,lpStars);
        if (overlays[TypeOfOverlay.STARS.getValue()] == null) {
            overlays[TypeOfOverlay.STARS.getValue()] = stars;
        }
    }

    private void initRate() {
        WindowManager.LayoutParams lpRate = new WindowManager.LayoutParams(//Вспливающее окно
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        lpRate.windowAnimations = android.R.style.Animation_Translucent;
        CaldavioOverlayView rate = new CaldavioRate(getApplicationContext(),inflater, windowManager,lpRate);
        if (overlays[TypeOfOverlay.RATE.getValue()] == null) {
            overlays[TypeOfOverlay.RATE.getValue()] = rate;
        }
    }



    @Override
    public void onDestroy() {
        // Hides any overlay still attached so no window outlives the service.
        for (CaldavioOverlayView overlay : overlays) {
            removeOverlay(overlay);
        }
        super.onDestroy();
    }

    public void showStars() {
        overlays[TypeOfOverlay.STARS.getValue()].showView();
    }

    public void showRate() {
        overlays[TypeOfOverlay.RATE.getValue()].showView();
    }

    public void showChatHeads() {

    }

    protected void removeOverlay(CaldavioOverlayView overlay) {
        if (overlay.isShown()) {
            overlay.hideView();
        }
    }

    protected enum TypeOfOverlay {
        RATE(0),
        STARS(1),
        CHATHEADS(2);

        private final int value;

        TypeOfOverlay(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
