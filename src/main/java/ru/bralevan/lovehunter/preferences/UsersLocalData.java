package ru.bralevan.lovehunter.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers over SharedPreferences. Banned ids live in the file "banned". All other state
 * shares the file "name", so keys there must stay unique across these helpers.
 */
public class UsersLocalData {

	/**
	 * Stored values for the action_on_connected key. See getActionOnConnected.
	 */
	public static final int START_HUNT_ON_CONNECTED = 0;
	public static final int SLEEP_HUNT_ON_CONNECTED = 1;
	public static final int NOTHING_ON_CONNECTED = 2;
	
	/**
	 * Stores id as a string in the banned set. Adding an id that is already there changes nothing.
	 * commit() writes synchronously, so the change is on disk when this returns.
	 */
	public static void addToBanned(Context c ,String id){
		SharedPreferences sp = c.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor e = sp.edit();
		// copy: the set returned by getStringSet must not be modified in place
		Set<String> set = new HashSet<String>(sp.getStringSet(KEY, new HashSet<String>()));
		set.add(String.valueOf(id));
		e.putStringSet(KEY, set).commit();
	}
	
	/**
	 * Returns the stored set itself, or an empty set when none is saved. Callers must copy it
	 * before changing it.
	 */
	public static Set<String> getBanned(Context c){
		SharedPreferences sp = c.getSharedPreferences(NAME, 0);
		return sp.getStringSet(KEY, new HashSet<String>());
	}

	/**
	 * Removing an id that is not in the set still rewrites the same set.
	 */
	public static void removeFromBanned(Context c, String id) {
		SharedPreferences sp = c.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor e = sp.edit();
		Set<String> set = new HashSet<String>(sp.getStringSet(KEY, new HashSet<String>()));
		set.remove(String.valueOf(id));
		e.putStringSet(KEY, set).commit();
		
	}

	/**
	 * Used by the banned-list helpers above. Static initialisation fills these before any method
	 * can run.
	 */
	private static String NAME = "banned";
	private static String KEY = "banned_users";









	/**
	 * Every save in this class uses apply(), which writes to disk asynchronously. A read right
	 * after a save still sees the new value in memory.
	 */
	public static void savePreyLocationState(Context context, String state) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("state", state);
		editor.apply();
	}
	public static String getPreyLocationState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// Returns "no" when nothing is saved, not an empty string.
		return sharedPreferences.getString("state", "no");
	}

	public static void saveHuntState(Context context, String state) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("huntState", state);
		editor.apply();
	}
	public static String getHuntState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// Returns an empty string when no hunt state is saved.
		return sharedPreferences.getString("huntState", "");
	}

	/**
	 * Stores the hunt start hour. The minutes go under a separate key, see saveStartTimeHuntM.
	 */
	public static void saveStartTimeHunt(Context context, int hour) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("StartTimeHunt", hour);	
		editor.apply();
	}
	public static int getStartTimeHunt(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// With nothing saved, the start hour is 1. Combined with the minute default of 0, that
		// gives 1:00.
		return sharedPreferences.getInt("StartTimeHunt", 1);
	}

	public static void saveEndTimeHunt(Context context, int hour) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("EndTimeHunt", hour);
		editor.apply();
	}
	public static int getEndTimeHunt(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// With nothing saved, the end hour is 23. With minutes 0, the default window is 1:00 to
		// 23:00.
		return sharedPreferences.getInt("EndTimeHunt", 23);
	}

	public static void saveStartTimeHuntM(Context context, int minutes) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("StartTimeHunt minutes", minutes);	
		editor.apply();
	}
	public static int getStartTimeHuntM(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// Minutes are kept apart from the hour. The default is 0.
		return sharedPreferences.getInt("StartTimeHunt minutes", 0);
	}

	public static void saveEndTimeHuntM(Context context, int minutes) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("EndTimeHunt minutes", minutes);
		editor.apply();
	}
	public static int getEndTimeHuntM(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("EndTimeHunt minutes", 0);
	}

	public static void savePreyId(Context context, String preyId) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("PreyId", preyId);
		editor.apply();
	}
	public static String getPreyId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("PreyId", "");
	}

	public static void savePreyName(Context context, String name) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("PreyName", name);
		editor.apply();
	}
	public static String getPreyName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("PreyName", "");
	}

	/**
	 * Stored under "PreyAge". No reader for this key is shown here.
	 */
	public static void savePreyAge(Context context, String age) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("PreyAge", age);
		editor.apply();
	}
	public static String getUserPhone(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("UserPhone", "");
	}
	public static void saveUserPhone(Context context, String phone) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("UserPhone", phone);
		editor.apply();
	}

	public static String getFromChat(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// Defaults to "no". No writer for "FromChat" is shown here.
		return sharedPreferences.getString("FromChat", "no");
	}

	public static void saveVideoSesionId(Context context, String sessionId) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("VideoSesionId", sessionId);
		editor.apply();
	}
	public static String getVideoSesionId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		// Defaults to "no" rather than empty, so callers must test for "no" to detect an unset id.
		return sharedPreferences.getString("VideoSesionId", "no");
	}

	public static String getOnVideoChatFrom(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("OnVideoChatFrom", "");
	}

	public static void saveOnVideoChatFrom(Context context, String from) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("OnVideoChatFrom", from);
		editor.apply();
	}



	public static String getSpottedWhetYouBackground(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("SpottedWhetYouBackground", "");
	}

	public static void saveSpottedWhetYouBackground(Context context, String spotted) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("SpottedWhetYouBackground", spotted);
		editor.apply();
	}



	/**
	 * Raw JSON text. An empty string means nothing is saved, so callers should check for it before
	 * parsing.
	 */
	public static String getPreyJSON(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("PreyJSON", "");
	}

	public static void savePreyJSON(Context context, String json) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("PreyJSON", json);
		editor.apply();
	}




	/**
	 * Raw JSON text. It is empty when nothing is saved.
	 */
	public static String getJSONPhoto(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("JSONPhoto", "");
	}

	public static void saveJSONPhoto(Context context, String photo) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("JSONPhoto", photo);
		editor.apply();
	}





	public static String getDialogState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("DialogState", "");
	}

	public static void saveDialogState(Context context, String state) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("DialogState", state);
		editor.apply();
	}




	public static String getCreatorChatId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("CreatorChatId", "");
	}

	public static void saveCreatorChatId(Context context, String chatId) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("CreatorChatId", chatId);
		editor.apply();
	}


	/**
	 * Token kept in plain SharedPreferences. It is an empty string until saved.
	 */
	public static String getChatTOKEN(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("ChatTOKEN", "");
	}
	public static void saveChatTOKEN(Context context, String token) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("ChatTOKEN", token);
		editor.apply();
	}


	public static String getChaskVideoType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("ChaskVideoType", "");
	}
	public static void saveChaskVideoType(Context context, String type) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("ChaskVideoType", type);
		editor.apply();
	}



	public static String getConnectToChatSessionId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getString("ConnectToChatSessionId", "");
	}
	public static void saveConnectToChatSessionId(Context context, String sessionId) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("ConnectToChatSessionId", sessionId);
		editor.apply();
	}


	/**
	 * Returns -1 when nothing is saved. Otherwise the value is whatever was last stored, meant to
	 * be START_HUNT_ON_CONNECTED, SLEEP_HUNT_ON_CONNECTED or NOTHING_ON_CONNECTED.
	 */
	public static int getActionOnConnected(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("action_on_connected", -1);
	}
	/**
	 * Any int is accepted. No check against the three constants is made.
	 */
	public static void saveActionOnConnected(Context context, int action) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt("action_on_connected", action);
		editor.apply();
	}


	public static void saveHasUnreadMes(Context context, boolean hasUnread) {
		SharedPreferences sharedPref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean("has_unread_mes", hasUnread);
		editor.apply();
	}
	/**
	 * Defaults to false, meaning no unread messages.
	 */
	public static boolean getHasUnreadMes(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("has_unread_mes", false);
	}

}
