/*
 * Shows a splash image that slides up and fades in over three seconds, and sets up the shared
 * image loader. When the animation ends it starts push, registers a receiver for in-app message
 * broadcasts and binds the push alias to the stored user id. It then sends the user to the guide
 * screen on first launch, or the home screen otherwise, and finishes itself. The first-launch flag
 * lives in the "isfirst" preferences. The receiver exists only after the animation has ended,
 * which is why onDestroy checks for it before unregistering.
 */
package com.peldarex.yourthreportersassociation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.peldarex.yourthreportersassociation.tools.SysApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 启动欢迎界面
 */
public class WelcomeActivity extends InstrumentedActivity {
    private ImageView welcome_img = null;
    public static boolean isForeground = false;
    /**
     * Broadcasts reach MessageReceiver only when their action equals this exact string, so any
     * sender must use the same value.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.peldarex.yourthreportersassociation.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Stays null until the splash animation ends and registerMessageReceiver runs.
     */
    private MessageReceiver mMessageReceiver;
    private EditText msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        //初始化imgloader
        initImageLoader(this);
        welcome_img = (ImageView) findViewById(R.id.welcome_img);
        //动画 透明-->不透明
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        //获取图片坐标
        int[] location = new int[2];
        // The two values are used below as x and y offsets for the slide; with a location of (0,
        // 0) the image starts 50 px below its place and moves up to it.
        welcome_img.getLocationOnScreen(location);
        //动画 从下向上
        TranslateAnimation ta = new TranslateAnimation(location[0], location[0], location[1] + 50, location[1]);
        // Passing true makes both child animations share one interpolator, and setDuration on the
        // set gives both the same 3000 ms.
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(ta);
        as.addAnimation(aa);
        as.setDuration(3000);
        welcome_img.setAnimation(as);
        welcome_img.startAnimation(as);
        SysApplication.getInstance().addActivity(this);
        //动画监听
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //获取用户ID
                SharedPreferences sp= getSharedPreferences("user_info",MODE_PRIVATE);
                //极光推送初始化
                JPushInterface.init(getApplicationContext());
                     //注册消息接收器
                    registerMessageReceiver();
                //极光推送注册id
                if (sp.getString("id", null) == null) {
                    JPushInterface.setAliasAndTags(getApplicationContext(), "", null);
                } else {
                    JPushInterface.setAliasAndTags(getApplicationContext(), sp.getString("id", null), null);
                }
                try {
                    // Waits one more second after the animation before leaving the splash.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //是否第一次启动app
                SharedPreferences spIsFirst = getSharedPreferences("isfirst", MODE_PRIVATE);
                // A missing key reads as 0, which means the flag has never been written and this
                // is the first launch.
                int isfirst = spIsFirst.getInt("isfirst", 0);
                if (isfirst == 1) {//不是第一次启动
                    Intent intent = new Intent(WelcomeActivity.this, NewHomeActivity.class);
                    startActivity(intent);
                }else {//第一次启动
                    // The flag is written with commit, which is synchronous, before the guide
                    // opens, so any later launch goes to NewHomeActivity.
                    spIsFirst.edit().putInt("isfirst",1).commit();
                    Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                }
                // The splash is done: back from the next screen leaves the app.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // An unregistered receiver would make unregisterReceiver throw IllegalArgumentException,
        // and this receiver is only registered if the animation finished.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    //注册消息接收器
    public void registerMessageReceiver() {
        // Each call makes a new receiver and keeps only that one in the field.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts; for normal broadcasts it makes no difference.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    //极光推送接收器
    public class MessageReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    // For message "hi" and extras "{}" the text becomes "message : hi\nextras :
                    // {}\n"; the extras line is left out when ExampleUtil.isEmpty reports extras
                    // as empty.
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                 showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            }
    }
    private void setCostomMsg(String msg){
       // Nothing is shown while msgText is null.
       if (null != msgText) {
            msgText.setText(msg);
            msgText.setVisibility(android.view.View.VISIBLE);
        }
    }
    //初始化imageloader
    private void initImageLoader(Context context) {
        // Uses three loader threads below normal priority and keeps one decoded size per image.
        // Memory uses a weak-reference cache capped at 2 MB, and disk uses a 50 MB cache with
        // MD5-hashed file names. LIFO order loads the most recently requested images first, and
        // downloads use a 5 s connect timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context,5*1000,30*1000))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
