package ru.bralevan.lovehunter.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.helpers.HLHelper;

public class ProfilePreviewDialog {

    /**
     * Returns the builder rather than a shown dialog, so callers may add options before calling
     * show().
     */
    public static AlertDialog.Builder create(Context context, String name, String age, String photoUri) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.ProfilePreviewDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.profile_preview_dialog, null);

        // RGB_565 halves memory per pixel versus ARGB_8888 and drops alpha; fit() waits for the
        // view to be measured before loading.
        Picasso.with(context).load(photoUri).config(Bitmap.Config.RGB_565).fit().centerCrop().placeholder(R.drawable.placeholder).into(((ImageView) layout.findViewById(R.id.profile_photo)));

        ((TextView) layout.findViewById(R.id.profile_name)).setText(name);

        String age_end;
        // Only Russian needs a number-dependent word after the age; this path throws
        // NumberFormatException if age is not an integer string, while other locales never parse
        // it.
        if ("ru".equals(Locale.getDefault().getLanguage()))
            age_end = HLHelper.getRussianAgeString(Integer.parseInt(age));
        else
            age_end = context.getString(R.string.ages);


        ((TextView) layout.findViewById(R.id.profile_age)).setText(age + " " + age_end);

        dialogBuilder.setView(layout);

        dialogBuilder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        dialogBuilder.setOnDismissListener(dialog -> dialog.dismiss());

        return dialogBuilder;
    }
}
