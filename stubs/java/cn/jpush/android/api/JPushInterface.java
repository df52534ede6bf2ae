package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK, whose service can't be had here. It registers with no
 * server and only remembers the alias it was given; it names the broadcast actions and extras
 * of a pushed notification, which a test (in place of the service) may send.
 */
public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_ID = "notification_id";
	public static final String EXTRA_NOTIFICATION_TITLE = "title";
	public static final String EXTRA_ALERT = "alert";
	public static final String EXTRA_EXTRA = "extra";

	private static String alias;

	/**
	 * Starts no push service, unlike JPush's init; setAliasAndTags below also ignores the tags.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
	}

	public static String getAlias() {
		return alias;
	}
}
