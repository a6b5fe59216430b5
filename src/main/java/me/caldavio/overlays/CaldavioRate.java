package me.caldavio.overlays;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import me.caldavio.R;
import me.caldavio.Caldavio;
import me.caldavio.model.Partner;
import me.caldavio.model.CaldavioRateData;
import me.caldavio.model.CaldavioRateUsage;
import me.caldavio.model.CaldavioRateUsageManager;

public class CaldavioRate extends CaldavioOverlayView {
    public static String type = "rate";
    public CaldavioRate(Context context, LayoutInflater inflater, WindowManager windowManager,
                       WindowManager.LayoutParams params) {
        super(context, inflater, windowManager, params);
    }
    /**
     * Reached from the superclass constructor; sets params.gravity, so params must not be null.
     */
    @Override
    public View createView() {
        View overlay = inflater.inflate(R.layout.caldavio_rate, null);

        CaldavioRateData rateData = Partner.getInstance().getRateData();
        GradientDrawable drawable;

        // The background drawables are cast to GradientDrawable, so the layout must give both
        // buttons shape backgrounds.
        drawable = (GradientDrawable) overlay.findViewById(R.id.caldavio_goto_advice).getBackground();
        drawable.setStroke(2, rateData.getRateTextColor());

        drawable = (GradientDrawable) overlay.findViewById(R.id.caldavio_goto_store).getBackground();
        drawable.setStroke(2, rateData.getRateTextColor());

        // The header and body views are looked up twice: once here to set the color, once below to
        // set the text.
        TextView headerTextView = (TextView) overlay.findViewById(R.id.caldavio_rate_header);
        headerTextView.setTextColor(rateData.getRateTextColor());

        TextView bodyTextView = (TextView) overlay.findViewById(R.id.caldavio_rate_body);
        bodyTextView.setTextColor(rateData.getRateTextColor());

        Button supportButton = (Button) overlay.findViewById(R.id.caldavio_goto_advice);
        supportButton.setTextColor(rateData.getRateTextColor());

        Button gotoButton = (Button) overlay.findViewById(R.id.caldavio_goto_store);
        gotoButton.setTextColor(rateData.getRateTextColor());

        TextView header = (TextView) overlay.findViewById(R.id.caldavio_rate_header);
        header.setText(Caldavio.getInstance().getRateHeaderText());

        TextView body = (TextView) overlay.findViewById(R.id.caldavio_rate_body);
        body.setText(Caldavio.getInstance().getRateBodyText());

        overlay.setBackgroundColor(rateData.getRateBackgroundColor());

        overlay.findViewById(R.id.caldavio_goto_advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // rate_result is set to 0 only after userGoesToSupport has already recorded the
                // usage, so that record holds the previous value.
                userGoesToSupport();
                rate_result = 0;
            }
        });

        overlay.findViewById(R.id.caldavio_goto_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                userGoesToStore();
                rate_result = 0;
            }
        });

        // Shows the overlay at the top of the screen.
        params.gravity = Gravity.TOP;

        overlay.setOnTouchListener(new View.OnTouchListener()
        {
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        //store the initial position of the touch
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // Returning true on DOWN is needed to receive the later MOVE events.
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        //if user swipes to right, notification is destroyed
                        int xDirection = (int) (event.getRawX() - initialTouchX);
                        int yDirection = (int) (event.getRawY() - initialTouchY);

                        // A move counts as a swipe right only when it goes more right than up or
                        // down, e.g. dx 40, dy 10. Every later MOVE event in the same swipe meets
                        // this too, but only the first one hides the view.
                        if(xDirection > 0 && xDirection > Math.abs(yDirection))
                        {
                            userAskedForLater();
                        }

                        return true;
                }
                return false;
            }
        });
        return overlay;
    }
    @Override
    public void showView() {
        super.showView();
    }

    /**
     * Records the usage both in the local list and by sending it.
     */
    @Override
    protected void generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult result) {
        CaldavioRateUsageManager usageManager = Partner.getInstance().getRateUsages();
        CaldavioRateUsage usage = usageManager.generateUsage(result, type, rate_result);
        usageManager.getUsages().add(usage);
        usageManager.sendUsage(usage);
    }
}
