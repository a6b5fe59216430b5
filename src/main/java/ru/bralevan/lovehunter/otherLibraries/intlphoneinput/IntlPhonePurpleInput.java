package ru.bralevan.lovehunter.otherLibraries.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * International phone input: a country (calling code) and the number, checked with libphonenumber.
 */
public class IntlPhonePurpleInput extends LinearLayout {

    private static final String DEFAULT_COUNTRY = "RU";

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * TreeSet sorts the region codes and drops duplicates. A list index is a spinner position, so
     * labels and the lookup in parse() must use this same order.
     */
    private final List<String> countries = new ArrayList<>(new TreeSet<>(phoneUtil.getSupportedRegions()));
    private Spinner country;
    private EditText phone;

    public IntlPhonePurpleInput(Context context) {
        super(context);
        init(context);
    }

    public IntlPhonePurpleInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        List<String> labels = new ArrayList<>();
        for (String region : countries) {
            // For example, "RU +7".
            labels.add(region + " +" + phoneUtil.getCountryCodeForRegion(region));
        }
        country = new Spinner(context);
        country.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
        // The position comes from the same sorted list that the labels were built from.
        country.setSelection(countries.indexOf(DEFAULT_COUNTRY));
        phone = new EditText(context);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(country, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(phone, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            // The selected region applies to numbers typed without a leading +. A number entered
            // with + keeps its own country code.
            return phoneUtil.parse(phone.getText().toString(), countries.get(country.getSelectedItemPosition()));
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The number in E.164 form (+79161234567), or null when nothing that reads as a number was entered.
     */
    public String getNumber() {
        Phonenumber.PhoneNumber number = parse();
        // A number that parses is formatted even if isValidNumber would reject it. Check isValid
        // separately.
        return number == null ? null : phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        // Both conditions must hold: the input parses, and it matches a real number pattern for
        // its region.
        return number != null && phoneUtil.isValidNumber(number);
    }
}
