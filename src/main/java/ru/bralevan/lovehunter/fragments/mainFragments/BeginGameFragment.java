package ru.bralevan.lovehunter.fragments.mainFragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.TimeUtils;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLRealm;
import ru.bralevan.lovehunter.helpers.HLSearchDisabler;
import ru.bralevan.lovehunter.helpers.HLSearchEnabler;
import ru.bralevan.lovehunter.helpers.HuntStateNotifications;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.otherLibraries.CircleProgress.CircleProgress;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;

public class BeginGameFragment extends Fragment {
    private static final String TAG = "status user beginGameFr";
    public static LinearLayout mainGameAction;
    public static ScrollView scrollView;
    private static FrameLayout gameStart;
    private static TextView start_button_text;
    private static TextView actionText;
    private FrameLayout gameStop;
    private TextView end_button_text;
    private CircleProgress progress;
    public static boolean isActive = false;
    public static HLUser curentUser;
    private static Activity activity;

    public static final String SLEEP_HUNT = "sleep_hunt";

    /**
     * This switches between the action panel and the progress view based on the server status.
     * Unknown statuses and "hunting" leave the views unchanged. When there are fewer than one
     * shot, the buy-shots text is shown whatever the unlimited flag says.
     */
    public static void setValues(Context mContext, HLUser user) {
        if (user.getShots() >= 1) {
            if (user.getStatus().equals("scanning")) {
                Log.w(TAG, "scanning");
                mainGameAction.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
            else if (user.getStatus().equals("spotted")) {
                Log.w(TAG, "spotted");
                mainGameAction.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
            else if (user.getStatus().equals("hunting")) {
                Log.w(TAG, "hunting");
            }
            else if (user.getStatus().equals("murdered")) {
                Log.w(TAG, "murdered");
                mainGameAction.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
            else if (user.getStatus().equals("sleeping")) {
                Log.w(TAG, "sleeping");
                mainGameAction.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        } else if (!user.isUnlimitedShots()) {
            mainGameAction.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(mContext.getString(R.string.buy_shots));
        } else {
            mainGameAction.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(mContext.getString(R.string.buy_shots));
        }
    }

    /**
     * This loads the profile and applies it to the views. Exceptions thrown from setValues, for
     * example from unset static views, are caught and only printed.
     */
    public static void getUserFirstTime() {
        RetrofitApiManager
                .getUserInfo()
                .subscribe(profileResponse -> {
                    final HLUser user = new ProfileResponseToHLUser().call(profileResponse);

                    try {
                        curentUser = user;
                        setValues(HLApplication
                                .getInstance(), user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, throwable -> {
                    if ((throwable != null) && (throwable.getMessage() != null))
                        Log.e("getUserInfo", throwable.getMessage());

                });
    }

    /**
     * isActive and the helper timer follow the fragment's lifecycle. The activity is kept
     * statically for UI-thread posting from the timer callbacks.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        HLHelper.startTimer();
        activity = this.getActivity();
    }

    /**
     * The timer is stopped here, paired with the start in onCreate.
     */
    public void onDetach() {
        isActive = false;
        HLHelper.stopTimer();
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_begin_game, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.play_hunt);

        initViews(root);
        initListeners(root);
        progress.startAnim();


        // This runs after initViews, because setValues needs the static views to be assigned.
        getUserFirstTime();

        return root;
    }

    public void onResume() {
        super.onResume();
        isActive = true;
    }

    public void onPause() {
        super.onPause();
        isActive = false;
    }

    private void initViews(View root) {
        progress = (CircleProgress) root.findViewById(R.id.begin_game_progress);
        scrollView = (ScrollView) root.findViewById(R.id.main_game_view_progress);
        mainGameAction = (LinearLayout) root.findViewById(R.id.main_game_action);
        gameStop = (FrameLayout) root.findViewById(R.id.main_game_stop);
        actionText = (TextView) root.findViewById(R.id.main_game_action_text);
        end_button_text = (TextView) root.findViewById(R.id.end_button_text);
        start_button_text = (TextView) root.findViewById(R.id.start_button_text);
        gameStart = (FrameLayout) root.findViewById(R.id.button_start_hunt);
    }

    private void initListeners(View root) {
        root.findViewById(R.id.button_start_hunt).setOnClickListener(v -> RetrofitApiManager
                .getUserInfo()
                .subscribe(profileResponse -> {
                    // A missing photo blocks the start with a dialog that is not cancelable.
                    if (profileResponse.getPhoto() == null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
                        dialog.setCancelable(false);
                        dialog.setMessage(getActivity().getString(R.string.photo_request))
                                .setPositiveButton(getActivity().getString(R.string.ok), (dialogInterface, which) -> {
                                }).show();
                    }  else {
                        // The button decides what to do by comparing the displayed text with the
                        // buy-shots string that setValues writes.
                        if (actionText.getText().toString().equals(getString(R.string.buy_shots))) {
                            MainActivity.changeBuyShots(getActivity());
                        } else {
                            tryToStartHunt(getActivity());
                            HLHelper.checkGeo(getActivity());
                            // The stop button is locked for 5 seconds after starting, so a stop
                            // cannot race the start request.
                            root.findViewById(R.id.main_game_stop).setClickable(false);
                            root.findViewById(R.id.end_button_text).setVisibility(View.VISIBLE);
                            // The timer callback runs off the main thread, so the view changes are
                            // posted to the UI thread.
                            Observable.timer(5, TimeUnit.SECONDS).subscribe((t) -> activity.runOnUiThread(() -> {
                                root.findViewById(R.id.main_game_stop).setClickable(true);
                                root.findViewById(R.id.end_button_text).setVisibility(View.INVISIBLE);
                            }));
                        }
                    }
                }, throwable -> {
                }));
        root.findViewById(R.id.button_let_know).setOnClickListener(view -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.selectLetKnow();
            }
        });
        root.findViewById(R.id.button_voice_meetings).setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
            dialog.setMessage(getString(R.string.not_payed_voice_meetings))
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss()).show();
        });

        // Stopping sends both the sleep broadcast and the stop broadcast, then reschedules the
        // alarms so the hunt restarts at the next window start.
        gameStop.setOnClickListener(view -> {
            Intent intent = new Intent(SLEEP_HUNT);
            this.getActivity().sendBroadcast(intent);
            Intent stopIntent = new Intent("stop_hunting");
            this.getActivity().sendBroadcast(stopIntent);

            setTimerForHunt(MainActivity.MainActivityContext);

            // This mirrors the start button: start is locked for 5 seconds after a stop.
            root.findViewById(R.id.button_start_hunt).setClickable(false);
            root.findViewById(R.id.start_button_text).setVisibility(View.VISIBLE);
            Observable.timer(5, TimeUnit.SECONDS).subscribe((t) -> activity.runOnUiThread(() -> {
                root.findViewById(R.id.button_start_hunt).setClickable(true);
                root.findViewById(R.id.start_button_text).setVisibility(View.INVISIBLE);
            }));

        });
    }

    private static final String _TAG = "BeginGameFragment";

    /**
     * This fetches the profile again and starts the hunt only when the user has a photo, the time
     * state is "start_time" and at least one target (love, flirtation or friendship) is set. The
     * UI is updated through the static views, so the fragment's views must have been created
     * first.
     */
    public static void tryToStartHunt(Context context) {
        RetrofitApiManager
                .getUserInfo()
                .subscribe(profileResponse -> {
                    final HLUser user = new ProfileResponseToHLUser().call(profileResponse);

                    try {
                        curentUser = user;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This reads the static field that was just assigned, not the local user.
                    String photoUrl = curentUser.getPhoto();
                    // The bare server address stands for "no photo uploaded"
                    if (BuildConfig.server("http://photos.example/").equals(photoUrl)) {
                        photoUrl = null;
                    }
                    if (photoUrl != null) {
                        Log.v("hey", "I am here");
                        String timeState = TimeUtils.getWorkState();
                        if (timeState.equals("start_time")) {
                            if (!profileResponse.getTarget().getLove() && !profileResponse.getTarget().getFlirtation() && !profileResponse.getTarget().getFriendship()) {
                                Toast.makeText(context, context.getResources().getString(R.string.check_some_target_to_hunt), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent("start_hunt");
                                HLApplication.getInstance().sendBroadcast(intent);
                                HLRealm.writeToRealmFromBundle(curentUser, ProfileFragment.executorForStart);

                            }
                        }

                        // Showing the hunt view repeats the target check from the block above.
                        // Without any target, the views are left unchanged and only the toast
                        // appears.
                        try {
                            if (timeState.equals("start_time")) {
                                if (profileResponse.getTarget().getLove() || profileResponse.getTarget().getFlirtation() || profileResponse.getTarget().getFriendship()) {
                                    mainGameAction.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mainGameAction.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                Toast.makeText(context, context.getResources().getString(R.string.not_hunting_time), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The alarms are set again whether or not the hunt actually started, so
                        // the next window still starts and ends the hunt.
                        cancelTimerForHunt(HLApplication.getInstance());
                        setTimerForHunt(HLApplication.getInstance());

                        // The notification is shown only while this fragment is not in the
                        // foreground.
                        if (!isActive) {
                            HuntStateNotifications.huntStartedNotification(HLApplication.getInstance());
                        }

                    } else {

                        if (MainActivity.isActive) {
                            Toast
                                    .makeText(HLApplication.getInstance(), HLApplication.getInstance()
                                            .getString(R.string.upload_photo), Toast.LENGTH_LONG)
                                    .show();

                            // Without a photo, the alarms are rescheduled so the hunt is tried
                            // again at the next window. The only difference between the two
                            // branches is the toast.
                            cancelTimerForHunt(HLApplication.getInstance());
                            setTimerForHunt(HLApplication.getInstance());

                        } else {
                            cancelTimerForHunt(HLApplication.getInstance());
                            setTimerForHunt(HLApplication.getInstance());
                        }

                    }
                }, throwable -> {
                    if ((throwable != null) && (throwable.getMessage() != null))
                        Log.e("getUserInfo", throwable.getMessage());

                });
    }

    /**
     * This cancels both scheduled alarms. The intents and request codes (0 for HLSearchEnabler, 1
     * for HLSearchDisabler) must match setTimerForHunt, or the cancel will not hit the registered
     * alarms.
     */
    public static void cancelTimerForHunt(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HLSearchEnabler.class);
        PendingIntent pendingIntentStart = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent stopIntent = new Intent(context, HLSearchDisabler.class);
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(context, 1, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pendingIntentStart);
        am.cancel(pendingIntentStop);
    }

    /**
     * This schedules the daily start and stop alarms from the profile's hour range and the locally
     * stored minutes. It reads HLApplication.currentProfile, so that must be set before the call.
     */
    public static void setTimerForHunt(Context context) {
        Log.d(_TAG, "setTimerForHunt: ");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HLSearchEnabler.class);
        PendingIntent pendingIntentStart = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent stopIntent = new Intent(context, HLSearchDisabler.class);
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(context, 1, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Existing alarms are cleared first, so calling this again replaces the schedule rather
        // than adding a second pair.
        am.cancel(pendingIntentStart);
        am.cancel(pendingIntentStop);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour and minute are replaced, so seconds and milliseconds come from the current
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, HLApplication.currentProfile.getTimeRangeStart());
        calendar.set(Calendar.MINUTE, UsersLocalData.getStartTimeHuntM(context));

        Calendar stopCalendar = Calendar.getInstance();
        stopCalendar.setTimeInMillis(System.currentTimeMillis());
        stopCalendar.set(Calendar.HOUR_OF_DAY, HLApplication.currentProfile.getTimeRangeEnd());
        stopCalendar.set(Calendar.MINUTE, UsersLocalData.getEndTimeHuntM(context));

        long timeToStart = calendar.getTimeInMillis();
        long timeToStop = stopCalendar.getTimeInMillis();

        // Equal start and end instants schedule no alarms at all, so a zero-length hunt window
        // leaves both alarms cancelled from the step above.
        if (timeToStart != timeToStop) {
            // A start time already past today is pushed one day ahead. For example, at 21:00 with
            // a 20:30 start, the alarm fires at 20:30 tomorrow.
            if (System.currentTimeMillis() > timeToStart)
                timeToStart = timeToStart + (24 * 60 * 60 * 1000);

            // The stop time is shifted on its own, so a window crossing midnight still works. For
            // example, at 23:00 with 22:00 to 02:00, the start moves to tomorrow while the stop
            // stays at 02:00 today, so the stop fires first.
            if (System.currentTimeMillis() > timeToStop)
                timeToStop = timeToStop + (24 * 60 * 60 * 1000);

            am.set(AlarmManager.RTC_WAKEUP, timeToStart, pendingIntentStart);

            am.set(AlarmManager.RTC_WAKEUP, timeToStop, pendingIntentStop);

            Log.d(_TAG, "setTimerForHuntStart: in N minutes: " + (timeToStart - System.currentTimeMillis()) / 1000 / 60);
            Log.d(_TAG, "setTimerForHuntEnd: in N minutes: " + (timeToStop - System.currentTimeMillis()) / 1000 / 60);
        }
    }

}
