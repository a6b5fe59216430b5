package ru.bralevan.lovehunter.fragments.mainFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.adapters.AnnouncementAdapter;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.models.AnnouncementMessage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.utils.TextUtils;
import ru.bralevan.lovehunter.otherLibraries.Utils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Announcement screen: shows the announcement feed for the current profile and lets the user
 * compose and publish a paid announcement.
 */
public class AnnouncementFragment extends BaseFragment implements AnnouncementAdapter.OnNumberClickListener {

    private static final String _TAG = "AnnouncementFragment";
    private RecyclerView recyclerView;
    private AnnouncementAdapter adapter;
    private FrameLayout buttonAnnouncement;

    private TextView firstLine,
            secondLine,
            thirdLine,
            selectorTarget,
            selectorCity,
            selectorMessenger,
            selectorHeight,
            selectorWeight,
            phoneLine;
    private ProgressBar progressBar;

    private boolean isAllowedClicks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcement, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        buttonAnnouncement = (FrameLayout) view.findViewById(R.id.button_send_announcement);
        firstLine = (TextView) view.findViewById(R.id.first_line);
        secondLine = (TextView) view.findViewById(R.id.second_line);
        thirdLine = (TextView) view.findViewById(R.id.third_line);
        selectorTarget = (TextView) view.findViewById(R.id.selector_target);
        selectorCity = (TextView) view.findViewById(R.id.selector_city);
        selectorMessenger = (TextView) view.findViewById(R.id.selector_messenger);
        selectorHeight = (TextView) view.findViewById(R.id.selector_height);
        selectorWeight = (TextView) view.findViewById(R.id.selector_weight);
        phoneLine = (TextView) view.findViewById(R.id.phone_line);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AnnouncementAdapter(getActivity(), this);
        // The third argument turns on reverseLayout, so item 0 sits at the bottom. Vertical
        // scrolling is disabled, so the list never scrolls by user gestures.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        firstLine.setText(TextUtils.announcementFirstLine(getActivity(), HLApplication.currentProfile));
        secondLine.setText(TextUtils.announcementSecondLine(getActivity(), HLApplication.currentProfile));
        phoneLine.setText(TextUtils.announcementThirdLine(getActivity(), HLApplication.currentProfile.getPhone()));

        // The profile request is dropped with the view, so its answer never reaches a closed screen.
        buttonAnnouncement.setOnClickListener(v -> subscription().add(RetrofitApiManager.getUserInfo()
                .subscribe(profileResponse -> {
                    if (profileResponse.getPhoto() == null) {
                        // Without a photo the dialog only informs the user. Its OK button does
                        // nothing else, and nothing is published.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
                        dialog.setCancelable(false);
                        dialog.setMessage(getActivity().getString(R.string.photo_ann))
                                .setPositiveButton(getActivity().getString(R.string.ok), (dialogInterface, which) -> {
                                }).show();
                    } else {
                        long signal = Utils.getAnnouncementDate(getActivity());
                        long currentTime = System.currentTimeMillis();
                        // A stored timestamp later than now means the purchased announcement
                        // period is still running. Zero or a past value sends the user to the
                        // purchase dialog instead.
                        if (signal > currentTime) {
                            // Height, weight and city must be filled in before publishing. Target
                            // and messenger may stay empty; the merge methods then fall back to
                            // their default words.
                            if (selectorHeight.getText().toString().equals("") || selectorWeight.getText().toString().equals("") || selectorCity.getText().toString().equals("")) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_empty_data), Toast.LENGTH_SHORT).show();
                            } else {
                                // Clicks are switched off again here. Only the next feed emission
                                // in the announcement subscription sets them back to true.
                                isAllowedClicks = false;
                                // Both the Russian and the English text are built from the same
                                // selector values and sent together in one message. The sex and
                                // sacrifice arguments select the target thread.
                                FirebaseUtil.sendAnnouncement(new AnnouncementMessage(mergeMessage(), HLApplication.currentProfile.getPhoto(), HLApplication.currentProfile.getSacrifice(), HLApplication.currentProfile.getAgeRangeStart(), HLApplication.currentProfile.getAgeRangeEnd(), mergeMessageEng()), HLApplication.currentProfile.getSex(), HLApplication.currentProfile.getSacrifice());
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ad_published), Toast.LENGTH_SHORT).show();
                            }
                        } else if (signal == 0 || signal < currentTime) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
                            dialog.setCancelable(false);
                            dialog.setMessage(getActivity().getResources().getString(R.string.buy_in_store_announcement))
                                    .setPositiveButton(getActivity().getResources().getString(R.string.ok), (dialogInterface, which) -> {
                                        // The OK button leads to the store screen where
                                        // announcements are bought.
                                        MainActivity.changeBuyShots(getActivity());
                                        dialogInterface.dismiss();
                                    })
                                    .setNegativeButton(getActivity().getResources().getString(R.string.cancel), (dialogInterface, which) -> {
                                        dialogInterface.dismiss();
                                    }).show();
                        }
                    }
                }, throwable -> Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show())));

        // The feed is read on the io scheduler and delivered on the main thread, because the
        // callback touches the adapter and views.
        subscription().add(FirebaseUtil.getAnnouncementThread(HLApplication.currentProfile.getSex(), HLApplication.currentProfile.getSacrifice())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(announcements -> {
                    adapter.append(announcements);
                    // With the reversed layout, position 0 is the bottom of the list, so this
                    // jumps to the bottom.
                    recyclerView.scrollToPosition(0);
                    isAllowedClicks = true;
                    progressBar.setVisibility(View.GONE);
                    Log.d(_TAG, "onViewCreated: " + Arrays.toString(announcements));
                }, throwable -> {
                    Log.d(_TAG, "onViewCreated: getAnnouncementThread error");
                    throwable.printStackTrace();
                }));

        // This runs before the feed callback can fire, because that callback is delivered later
        // through the main-thread scheduler. Clicks therefore stay off until the first batch
        // arrives.
        isAllowedClicks = false;
        selectorTarget.setOnClickListener(v -> showDialogWithList(selectorTarget, getResources().getStringArray(R.array.announcement_target)));
        selectorMessenger.setOnClickListener(v -> showDialogWithList(selectorMessenger, getResources().getStringArray(R.array.announcement_messenger)));
        // A maxLength of -1 means no length filter; city text is capitalised by sentence.
        selectorCity.setOnClickListener(v -> showDialogWithInput(selectorCity, getString(R.string.city_hint), InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, -1));
        // Numeric input is limited to 3 characters, so heights up to 999 can be entered.
        selectorHeight.setOnClickListener(v -> showDialogWithInput(selectorHeight, getString(R.string.height_hint), InputType.TYPE_CLASS_NUMBER, 3));
        selectorWeight.setOnClickListener(v -> showDialogWithInput(selectorWeight, getString(R.string.weight_hint), InputType.TYPE_CLASS_NUMBER, 3));
    }

    /**
     * Shows a one-field input dialog and copies its text into textView on OK. An empty entry
     * leaves the previous value unchanged.
     */
    private void showDialogWithInput(TextView textView, String hint, int type, int maxLength) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
        View input = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_input, null);
        final EditText text = (EditText) input.findViewById(R.id.dialog_edit_text);
        text.setHint(hint);
        text.setInputType(type);
        // -1 is the sentinel for no limit. Any other value replaces all existing filters with a
        // single LengthFilter.
        if (maxLength != -1) {
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
            if (!android.text.TextUtils.isEmpty(text.getText().toString())) {
                textView.setText(text.getText());
            }
            // On OK, focus moves to the dialog view and the soft keyboard is hidden using that
            // view's window token.
            input.requestFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    input.getWindowToken(), 0);
        });

        alert.setNegativeButton(R.string.cancel,
                (dialog, whichButton) -> dialog.cancel()
        );
        alert.show();
    }

    // Russian text of the announcement; outside Russian locales the selector values are mapped to Russian
    private String mergeMessage() {
        String s;
        StringBuilder builder = new StringBuilder();
        // In these locales the on-screen lines are already Russian and are concatenated directly.
        // Example: "... рост 180 см, вес 75 кг, ...".
        if (Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("urk")) {
            builder.append(firstLine.getText().toString()).append(" ").append("рост").append(" ").append(selectorHeight.getText().toString()).append(" ")
                    .append("см").append(", ").append("вес").append(" ").append(selectorWeight.getText().toString()).append(" ").append("кг").append(", ").append(secondLine.getText().toString())
                    .append(" ").append("чтобы").append(" ").append(selectorTarget.getText().toString()).append(" ").append("из города").append(" ")
                    .append(selectorCity.getText().toString()).append(". ").append(phoneLine.getText().toString()).append(" ").append(thirdLine.getText().toString()).append(" ")
                    .append(selectorMessenger.getText().toString());
            s = builder.toString();
        } else {
            // Outside the Russian branch the text is rebuilt from profile fields, because the
            // on-screen lines are in another language.
            String sex, sacrifice;
            int age = 0;
            // Sex 0 maps to the lion word, and any other value maps to the bunny word. Sacrifice
            // uses the same rule in the accusative form.
            if (HLApplication.currentProfile.getSex() == HLConst.SEX_MAN) {
                sex = "Лев";
            } else {
                sex = "Зайка";
            }
            if (HLApplication.currentProfile.getSacrifice() == HLConst.SACRIFICE_MAN) {
                sacrifice = "Льва";
            } else {
                sacrifice = "Зайку";
            }
            // If the birth date cannot be parsed, age stays 0 and the text reads "0 лет".
            try {
                age = TextUtils.getAge(HLApplication.currentProfile.getDob());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The target selector value is matched against the English list entries. An empty or
            // unmatched value keeps this default.
            String what = "пофлиртовать";
            if (selectorTarget.getText().toString().equals("flirt")) {
                what = "пофлиртовать";
            } else if (selectorTarget.getText().toString().equals("take a walk")) {
                what = "прогуляться";
            } else if (selectorTarget.getText().toString().equals("go to the cinema")) {
                what = "пойти в кино";
            } else if (selectorTarget.getText().toString().equals("go to a cafe")) {
                what = "пойти в кафе";
            } else if (selectorTarget.getText().toString().equals("invite as a guest")) {
                what = "пригласить в гости";
            } else if (selectorTarget.getText().toString().equals("go to visit")) {
                what = "сходить в гости";
            }
            // The messenger value is compared literally. Anything unmatched, including an empty
            // value, keeps the phone default.
            String messenger = "телефону";
            if (selectorMessenger.getText().toString().equals("телефону")) {
                messenger = "телефону";
            } else if (selectorMessenger.getText().toString().equals("Viber")) {
                messenger = "Viber";
            } else if (selectorMessenger.getText().toString().equals("WhatsApp")) {
                messenger = "WhatsApp";
            }
            // The Russian sentence is assembled from profile fields plus the height, weight and
            // city selectors. The displayed first, second and phone lines are not used here.
            s = "Я " + sex + " " + HLApplication.currentProfile.getName() + " " + age + " лет, рост " + selectorHeight.getText().toString() + " см, вес " + selectorWeight.getText().toString() + " кг, ищу " + sacrifice + " от " +
                    HLApplication.currentProfile.getAgeRangeStart() + " - " + HLApplication.currentProfile.getAgeRangeEnd() + " лет, что-бы " + what + " из города " + selectorCity.getText().toString() + ". Мой телефон " + HLApplication.currentProfile.getPhone() + ". " +
                    "Связываться со мной по  " + messenger;
        }
        return s;
    }

    // English text of the announcement; in Russian locales the selector values are mapped to English
    private String mergeMessageEng() {
        StringBuilder builder = new StringBuilder();
        String s;
        // This is the mirror of mergeMessage. In Russian locales the Russian selector values are
        // translated into English words.
        if (Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("urk")) {
            String sex, sacrifice, what;
            if (HLApplication.currentProfile.getSex() == HLConst.SEX_MAN) {
                sex = "Lion";
            } else {
                sex = "Bunny";
            }
            if (HLApplication.currentProfile.getSacrifice() == HLConst.SACRIFICE_MAN) {
                sacrifice = "Lion";
            } else {
                sacrifice = "Bunny";
            }
            // Only exact matches with the Russian list entries are translated. Anything else,
            // including an empty value, becomes "flirt".
            String target = selectorTarget.getText().toString();
            what = "flirt";
            if (target.equals("пофлиртовать")) {
                what = "flirt";
            } else if (target.equals("прогуляться")) {
                what = "take a walk";
            } else if (target.equals("пойти в кино")) {
                what = "go to the cinema";
            } else if (target.equals("пойти в кафе")) {
                what = "go to a cafe";
            } else if (target.equals("пригласить в гости")) {
                what = "invite as a guest";
            } else if (target.equals("сходить в гости")) {
                what = "go to visit";
            }
            int age = 0;
            // A birth date that fails to parse leaves age at 0, the same as in mergeMessage.
            try {
                age = TextUtils.getAge(HLApplication.currentProfile.getDob());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The phone default stays as the Russian word, because the messenger values are
            // compared with the same strings as in mergeMessage.
            String messenger = "телефону";
            if (selectorMessenger.getText().toString().equals("телефону")) {
                messenger = "телефону";
            } else if (selectorMessenger.getText().toString().equals("Viber")) {
                messenger = "Viber";
            } else if (selectorMessenger.getText().toString().equals("WhatsApp")) {
                messenger = "WhatsApp";
            }
            s = "I'm " + sex + " " + HLApplication.currentProfile.getName() + " " + age + " years, height " + selectorHeight.getText().toString() + " sm, weight " + selectorWeight.getText().toString() + " kg, looking for " + sacrifice + " from " +
                    HLApplication.currentProfile.getAgeRangeStart() + " - " + HLApplication.currentProfile.getAgeRangeEnd() + " years, for " + what + " from city " + selectorCity.getText().toString() + ". My cellphone " + HLApplication.currentProfile.getPhone() + ". " +
                    "Contact me via " + messenger;
        } else {
            // Outside Russian locales the on-screen English lines are joined as they are. Example:
            // "... height 180 sm, weight 75 kg, ...".
            builder.append(firstLine.getText().toString()).append(" ").append("height").append(" ").append(selectorHeight.getText().toString()).append(" ")
                    .append("sm").append(", ").append("weight").append(" ").append(selectorWeight.getText().toString()).append(" ").append("kg").append(", ").append(secondLine.getText().toString())
                    .append(" ").append("for").append(" ").append(selectorTarget.getText().toString()).append(" ").append("from city").append(" ")
                    .append(selectorCity.getText().toString()).append(". ").append(phoneLine.getText().toString()).append(" ").append(thirdLine.getText().toString()).append(" ")
                    .append(selectorMessenger.getText().toString());
            s = builder.toString();
        }
        return s;
    }

    /**
     * Shows a single-choice list. The tapped index selects the entry from the same array, and its
     * text is put into textView.
     */
    private void showDialogWithList(TextView textView, String[] data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
        builder.setItems(data, (dialog, which) -> {
            textView.setText(data[which]);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The button's clickable and enabled state both follow the stored announcement flag from
     * Utils.
     */
    private void checkButton(boolean isSend) {
        boolean announ = Utils.getAnnouncement(getActivity());
        buttonAnnouncement.setClickable(announ);
        buttonAnnouncement.setEnabled(announ);
    }

    /**
     * Called by the adapter when a phone number in an announcement is tapped.
     */
    @Override
    public void onNumberClick(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }
}
