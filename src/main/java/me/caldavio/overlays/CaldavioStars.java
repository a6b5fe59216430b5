package me.caldavio.overlays;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.caldavio.R;
import me.caldavio.Caldavio;
import me.caldavio.model.Partner;
import me.caldavio.model.CaldavioRateUsage;
import me.caldavio.model.CaldavioRateUsageManager;

/**
 * CaldavioStars is a class to let users to rate the app with stars
 */
public class CaldavioStars extends CaldavioOverlayView {
    public static String type = "stars";
    public CaldavioStars(Context context, LayoutInflater inflater, WindowManager windowManager,
                       WindowManager.LayoutParams params) {
        super(context, inflater, windowManager, params);
    }

    @Override
    public View createView() {
        View overlay = inflater.inflate(R.layout.caldavio_stars, null);

        RatingBar ratingView = (RatingBar) overlay.findViewById(R.id.ratingBar);

        // Layer 2 of the RatingBar drawable gets the fill color; the layer index depends on the
        // platform's drawable.
        LayerDrawable stars = (LayerDrawable) ratingView.getProgressDrawable();
        Drawable drawable = stars.getDrawable(2);
        drawable.setColorFilter(Color.rgb(250, 149, 16), PorterDuff.Mode.SRC_ATOP);

        TextView header = (TextView) overlay.findViewById(R.id.caldavio_stars_header);
        header.setText(Caldavio.getInstance().getStarsHeaderText());

        TextView body = (TextView) overlay.findViewById(R.id.caldavio_stars_body);
        body.setText(Caldavio.getInstance().getStarsBodyText());

        // Unlike CaldavioRate, this overlay is centered.
        params.gravity = Gravity.CENTER;

        RelativeLayout back = (RelativeLayout) overlay.findViewById(R.id.back);

        ratingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only taps by the user count; the setRating(0) call below also fires this
                // listener but with fromUser false.
                if(fromUser) {
                    rate_result = (int) rating;
                    System.out.println(rate_result);
                    // Ratings of 4 or more go to the store, lower ones to support; the value is
                    // cut to a whole star, e.g. 3.5 becomes 3.
                    if(rating >= 4f) {
                        userGoesToStore();
                    }
                    else
                    {
                        userGoesToSupport();
                    }
                    // Resets the stars so the next time it is shown it starts empty.
                    ratingBar.setRating(0);
                }
            }
        });

        // Any touch on the background, including the first touch-down, counts as "later";
        // returning false passes the event on.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userAskedForLater();
                return false;
            }
        });

        Button later = (Button) overlay.findViewById(R.id.caldavio_stars_later);

        // Reacts on touch rather than click, so it fires as soon as the finger goes down.
        later.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userAskedForLater();
                return false;
            }
        });
        return overlay;
    }
    @Override
    public void showView() {
        super.showView();
    }

    @Override
    protected void generateRateUsage(CaldavioRateUsage.CaldavioRateActionResult result) {
        CaldavioRateUsageManager usageManager = Partner.getInstance().getRateUsages();
        CaldavioRateUsage usage = usageManager.generateUsage(result, type, rate_result);
        usageManager.getUsages().add(usage);
        usageManager.sendUsage(usage);
    }
}
