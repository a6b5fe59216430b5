package ru.bralevan.lovehunter.helpers;

import android.os.Bundle;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import ru.bralevan.lovehunter.AppService;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

/**
 * Copies profile fields into HLApplication.currentProfile inside one Realm transaction.
 */
public class HLRealm {


    /**
     * Reads each field from Hawk storage, commits, then runs exec. If any exception occurs it is
     * only printed and exec is not called. A transaction left open by a failure is cancelled.
     */
    public static void writeToRealmFromHawk(PostWriteExecutor exec) {
        try {
            Log.w("realm", "writeToRealmFromHawk start");
            HLApplication.realm.beginTransaction();
            HLApplication.currentProfile.setPhone(Hawk.get("phone"));
            HLApplication.currentProfile.setName(Hawk.get("name"));
            HLApplication.currentProfile.setPhoto(Hawk.get("photo"));
            HLApplication.currentProfile.setDob(Hawk.get("dob"));
            HLApplication.currentProfile.setSex(Hawk.get("gender"));
            // The "targetGender" key is stored into the field named Sacrifice.
            HLApplication.currentProfile.setSacrifice(Hawk.get("targetGender"));
            HLApplication.currentProfile.setAgeRangeStart(Hawk.get("ageRangeStart"));
            HLApplication.currentProfile.setAgeRangeEnd(Hawk.get("ageRangeEnd"));
            HLApplication.currentProfile.setTimeRangeStart(Hawk.get("timeStart"));
            HLApplication.currentProfile.setTimeRangeEnd(Hawk.get("timeEnd"));
            java.util.Map<String, Boolean> target = Hawk.get("target");
            HLApplication.currentProfile.setTargetLove(target.get("love"));
            HLApplication.currentProfile.setTargetFriendship(target.get("friendship"));
            HLApplication.currentProfile.setTargetFlirtation(target.get("flirtation"));
            HLApplication.currentProfile.setLanguage(Hawk.get("language"));
            HLApplication.currentProfile.setShots(Hawk.get("shots"));
            HLApplication.currentProfile.setStatus(Hawk.get("status"));
            HLApplication.realm.commitTransaction();
            exec.execute(Bundle.EMPTY);
            Log.w("realm", "writeToRealmFromHawk success");
        } catch (Exception ex) {
            if (HLApplication.realm.isInTransaction()) HLApplication.realm.cancelTransaction();
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the Hawk variant, this method has no try/catch, so exceptions reach the caller. It
     * also copies unlimitedShots and stores the hunt time range in UsersLocalData.
     */
    public static void writeToRealmFromBundle(HLUser profile, PostWriteExecutor exec) {
        Log.w("realm", "writeToRealmFromHawk start");
        HLApplication.realm.beginTransaction();
        HLApplication.currentProfile.setPhone(profile.getPhone());
        HLApplication.currentProfile.setName(profile.getName());
        HLApplication.currentProfile.setPhoto(profile.getPhoto());
        HLApplication.currentProfile.setDob(profile.getDob());
        HLApplication.currentProfile.setSex(profile.getSex());
        HLApplication.currentProfile.setSacrifice(profile.getSacrifice());
        HLApplication.currentProfile.setAgeRangeStart(profile.getAgeRangeStart());
        HLApplication.currentProfile.setAgeRangeEnd(profile.getAgeRangeEnd());
        HLApplication.currentProfile.setTimeRangeStart(profile.getTimeRangeStart());
        HLApplication.currentProfile.setTimeRangeEnd(profile.getTimeRangeEnd());
        HLApplication.currentProfile.setTargetLove(profile.getTargetLove());
        HLApplication.currentProfile.setTargetFriendship(profile.getTargetFriendship());
        HLApplication.currentProfile.setTargetFlirtation(profile.getTargetFlirtation());
        HLApplication.currentProfile.setLanguage(profile.getLanguage());
        HLApplication.currentProfile.setShots(profile.getShots());
        HLApplication.currentProfile.setUnlimitedShots(profile.isUnlimitedShots());
        HLApplication.currentProfile.setStatus(profile.getStatus());
        HLApplication.realm.commitTransaction();
        // These calls run after the commit, using AppService.context, which must already be set.
        UsersLocalData.saveEndTimeHunt(AppService.context, profile.getTimeRangeEnd());
        UsersLocalData.saveStartTimeHunt(AppService.context, profile.getTimeRangeStart());
        exec.execute(Bundle.EMPTY);
        Log.w("realm", "writeToRealmFromHawk success");
    }

    public static void addBlockedUser() {

    }

    /**
     * Callback run after a successful write. It currently always receives Bundle.EMPTY.
     */
    public interface PostWriteExecutor {
        void execute(Bundle extras);
    }
}
