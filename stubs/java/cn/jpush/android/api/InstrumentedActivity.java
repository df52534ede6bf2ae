package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush SDK's activity base class: a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
