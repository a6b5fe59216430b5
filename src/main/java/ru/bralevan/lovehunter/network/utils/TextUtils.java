package ru.bralevan.lovehunter.network.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.text.ParseException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.models.Realm.RLMProfile;

/**
 * Texts of the announcements: the lines built from the profile, and the phone inside a
 * published one.
 */
public class TextUtils {

    /**
     * Group 1 is the number: an optional "+", then digits, spaces, brackets and hyphens, ending on
     * a digit, so a trailing "." or ")" is left out. "телефон +7 (900) 123-45-67." gives "+7 (900)
     * 123-45-67". The match is case-sensitive, so "Телефон" with a capital letter is not found.
     */
    private static final Pattern PHONE = Pattern.compile("телефон\\s+(\\+?[\\d\\s()-]*\\d)");

    /**
     * "Я Лев Иван 25 лет,"
     */
    public static CharSequence announcementFirstLine(Context context, RLMProfile profile) {
        // Stays 0 when the date of birth is missing or not in server format, so the line still
        // builds.
        int age = 0;
        try {
            age = getAge(profile.getDob());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only SEX_MAN takes the first entry; every other value takes the second.
        String sex = context.getResources().getStringArray(R.array.announcement_sex)[profile.getSex() == HLConst.SEX_MAN ? 0 : 1];
        return context.getString(R.string.announcement_first_line, sex, profile.getName(), age);
    }

    /**
     * "ищу Зайку от 18 - 30 лет,"
     */
    public static CharSequence announcementSecondLine(Context context, RLMProfile profile) {
        // Only SACRIFICE_MAN takes the first entry; every other value takes the second.
        String sacrifice = context.getResources().getStringArray(R.array.announcement_sacrifice)[profile.getSacrifice() == HLConst.SACRIFICE_MAN ? 0 : 1];
        return context.getString(R.string.announcement_second_line, sacrifice, profile.getAgeRangeStart(), profile.getAgeRangeEnd());
    }

    /**
     * "Мой телефон +79001234567."
     */
    public static CharSequence announcementThirdLine(Context context, String phone) {
        return context.getString(R.string.announcement_third_line, phone);
    }

    /**
     * Full years since the date of birth (server format).
     */
    public static int getAge(String dob) throws ParseException {
        // Turns a missing date into the same checked exception as a malformed one, so callers
        // handle a single case.
        if (dob == null) throw new ParseException("no date of birth", 0);
        Calendar birth = Calendar.getInstance();
        birth.setTime(HLConst.formatForServer.parse(dob));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less while today's day of the year is still before the birth day of the year.
        if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    /**
     * The message with its phone number underlined, as the number is what a tap dials.
     */
    public static CharSequence formatAnnoucement(String message) {
        if (message == null) return "";
        SpannableString text = new SpannableString(message);
        Matcher m = PHONE.matcher(message);
        // Only the first match is underlined, the same number that extractPhone returns.
        if (m.find()) {
            text.setSpan(new UnderlineSpan(), m.start(1), m.end(1), 0);
        }
        return text;
    }

    /**
     * The number after "телефон" in a message, or "" when there is none.
     */
    public static String extractPhone(String message) {
        if (message == null) return "";
        Matcher m = PHONE.matcher(message);
        // Strips spaces, brackets and hyphens but keeps the "+", so "+7 (900) 123-45-67" becomes
        // "+79001234567".
        return m.find() ? m.group(1).replaceAll("[\\s()-]", "") : "";
    }
}
