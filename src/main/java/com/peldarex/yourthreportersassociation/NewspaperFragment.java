/*
 * Shows a news list with a rotating picture header and category tabs, and opens a tapped story's
 * page in a web view on the second page of a view pager owned by the activity. Startup reads
 * cached pictures, categories and stories through DataHelper and fetches from the server only when
 * the cache is empty. Server calls run on plain threads that store their replies in shared fields
 * (result, result_scroll_text, result_detail, result_categorynumber) and then post a code to
 * mHandler, which parses the reply on the main thread, updates the database and refreshes the
 * list. A scheduled executor started in onStart advances the picture pager every four seconds
 * through viewHandler. The progress dialog pd is shown during loading, and every handler path
 * checks isShowing before dismissing it.
 */
package com.peldarex.yourthreportersassociation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldarex.yourthreportersassociation.adapter.AdvAdapter;
import com.peldarex.yourthreportersassociation.adapter.MyListAdapter;
import com.peldarex.yourthreportersassociation.adapter.MyPagerAdapter;
import com.peldarex.yourthreportersassociation.model.NewsInfo;
import com.peldarex.yourthreportersassociation.tools.AlwaysMarqueeTextView;
import com.peldarex.yourthreportersassociation.tools.ConnectionDetector;
import com.peldarex.yourthreportersassociation.tools.DataHelper;
import com.peldarex.yourthreportersassociation.tools.InitializationInfo;
import com.peldarex.yourthreportersassociation.tools.LayersLayout;
import com.peldarex.yourthreportersassociation.tools.LoadingImageView;
import com.peldarex.yourthreportersassociation.tools.MyViewPager;
import com.peldarex.yourthreportersassociation.tools.PostService;
import com.peldarex.yourthreportersassociation.tools.SingleLayoutListView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "SingleLayoutActivity";
    private SingleLayoutListView mListView;
    private List<NewsInfo> mList = new ArrayList<NewsInfo>();
    private int mCount = 10;
    private MyListAdapter mAdapter;

    private Button mCanAutoLoadMoreBtn;
    private Button mCanLoadMoreBtn;
    private Button mCanPullRefBtn;
    private Button mIsDoRefreshOnUIChanged;
    private Button mIsMoveToFirstItemBtn;

    /**
     * Besides these two codes, mHandler handles literal codes 1 (scroll pictures and texts), 2
     * (categories with news), 100 (initial news) and 999 (per-category counts).
     */
    private static final int LOAD_DATA_FINISH = 10;      //加载数据
    private static final int REFRESH_DATA_FINISH = 11;//刷新数据

    private LayersLayout layersLayout;

    /**
     * Id of the category whose stories are listed; null until showlistdata or a tab click sets it.
     * Because it is static, it keeps its value when the fragment is created again.
     */
    private static String type = null;
    /**
     * Offset counter for load-more: it grows by 10 per onLoadMore and goes back to 0 when a tab is
     * clicked.
     */
    private static int count = 0;
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Public and static so that the static webviewshow and other classes can reach the pager, the
     * back button and the web view without an instance.
     */
    public static MyViewPager news_viewpager = null;

    
    ViewGroup container = null;
    LayoutInflater inflater = null;
    View view1 ;
    View view2 ;
    
    private RelativeLayout user_img = null;
    private TextView title_text = null;
    private LinearLayout top_middle = null;
    private HorizontalScrollView scroll_top_middle = null;
    public static ImageView back = null;
    List<HashMap<String,String>> list_menu = null;
    List<HashMap<String,Object>> list = null;
    String result = null;
    String result_categorynumber = null;
    String result_scroll_text = null;
    String result_detail = null;
    
    /**
     * The hosting activity, set in onActivityCreated; it is static because webviewshow builds its
     * cache path from it.
     */
    private static Activity context = null;
    ProgressDialog pd = null;
    private ViewPager advPager=null;

    View header;
    public static WebView webview = null;
    private AtomicInteger what = new AtomicInteger(0);
    private boolean isContinue = true;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the picture page to show next; ScrollTask writes it on the executor thread, and
	 * MyPageChangeListener writes it on the main thread.
	 */
	int currentItem ;
	AlwaysMarqueeTextView scroll_text = null;
	/**
	 * Marquee text for the header; each stored text is appended with three leading spaces.
	 */
	String scroll_text_string = "";

    DataHelper dh = null;
    
    /**
     * Number of server fetches made in a row while the current category had no cached stories;
     * showlistdata stops fetching at 2.
     */
    int data_count = 0;
    /**
     * Keeps the inflater because onActivityCreated and addviewflow inflate the pager pages and the
     * header later with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	this.inflater = inflater;
    	this.container = container;
    	return inflater.inflate(R.layout.news, container, false);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity();
		// The pager lives in the activity's layout, not in this fragment's view, so it is looked
		// up through the activity.
		news_viewpager = (MyViewPager) context.findViewById(R.id.news_viewpager);

		ConnectionDetector cd = new ConnectionDetector(context);
    	
        // The result is only logged; loading continues the same way with or without a connection.
        if (cd.isConnectingToInternet()) {
            Log.e("internet", "あるよ");
        }
        else {
            Log.e("internet", "ない");
        }


	    // Page 0 holds the list and tab bar, and page 1 holds the web view; init and initView read
	    // their widgets from these views, so both must be inflated first.
	    view1 = inflater.inflate(R.layout.news_paper, null);
	    view2 = inflater.inflate(R.layout.news_detail, null);//webview
	    
	    ArrayList<View> list_page = new ArrayList<View>();
	    list_page.add(view1);
	    list_page.add(view2);
	    
	    news_viewpager.setAdapter(new MyPagerAdapter(list_page));
	    news_viewpager.setCurrentItem(0);

		init();

        initView();

		list_menu = new ArrayList<HashMap<String,String>>();
		list = new ArrayList<HashMap<String,Object>>();
        pd = new ProgressDialog(context);
        // The second call replaces the dialog built on the line above; the arguments make it
        // indeterminate and not cancelable by the user, so only the dismiss calls in the load
        // paths close it.
        pd = ProgressDialog.show(context, null, "正在获取数据，请稍后...", true,false);

        dh = new DataHelper(context);
        HashMap<String, String> map = new HashMap<String, String>();
    	map = dh.getAllId();
        List<HashMap<String,String>> list_img = new ArrayList<HashMap<String,String>>();
        list_img.addAll(dh.getScrollImg());
        dh.close();

        // Cached pictures mean an earlier run stored data, so the header and list are built from
        // the database; otherwise the pictures are fetched and handler case 1 with "new" builds
        // the header and then calls showlistdata.
        if(list_img.size()>0){
        	dh = new DataHelper(context);
        	scroll_text_string = dh.getScrollText();
        	dh.close();
        	addviewflow(list_img);
        	showlistdata();
        }else{
        	getScrollImg("new");
        }

	}
	
    /**
     * Binds the title bar widgets shared with the activity and the widgets of the two pages; the
     * back button is routed to onClick.
     */
    private void init(){
    	user_img = (RelativeLayout) context.findViewById(R.id.user_img);
    	user_img.setVisibility(View.VISIBLE);
    	
    	title_text = (TextView) context.findViewById(R.id.title_text);
    	title_text.setText("记者报道");

    	back = (ImageView) context.findViewById(R.id.back);
    	back.setOnClickListener(NewspaperFragment.this);

        top_middle = (LinearLayout)view1.findViewById(R.id.top_middle);
        scroll_top_middle = (HorizontalScrollView)view1.findViewById(R.id.scroll_top_middle);

        webview = (WebView) view2.findViewById(R.id.webview);
    }
    
    /**
     * Builds one tab per entry of list_menu into top_middle. The bar is registered as ignored by
     * the sliding menu so that horizontal swipes on it scroll the tabs instead of opening the
     * menu.
     */
    private void initmenu(){
    	/**设置侧滑菜单无事件View**/
    	HomeActivity.mSlidingMenu.addIgnoredView(top_middle);

		// Holds each tab's underline view in tab order, so a click can hide every underline and
		// show the one at its own index.
		final List<TextView> list_color = new ArrayList<TextView>();
		if(type==null && list_menu.size()>0){
			list_menu.get(0).get("id");
		}
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Each tab is a vertical pair: the category name, and below it an 8-pixel red bar that
        // marks the selected tab.
        for(int i = 0; i< list_menu.size();i++){
        	final int c = i;
	        LinearLayout layout = new LinearLayout(context);
	        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.setPadding(20, 0, 20, 0);

			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(0, 12, 0, 8);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);


			TextView tv2 = new TextView(context);
			tv.setText(list_menu.get(i).get("name"));

			// Only the first tab starts underlined, which matches showlistdata choosing the first
			// category when type is null.
			if(i!=0){
				tv2.setVisibility(View.INVISIBLE);
			}
			tv2.setBackgroundResource(R.color.muster_time_red);
			tv2.setHeight(8);

			list_color.add(tv2);
			
			layout.addView(tv);
			layout.addView(tv2);

	        
	        // A click scrolls the list to the top, moves the underline to this tab, makes its
	        // category current and reloads the list from the database for it.
	        layout.setOnClickListener(new View.OnClickListener(){
	
	            @Override
	            public void onClick(View arg0) {
	            	mListView.setSelection(0);
	            	// Resets the load-more offset so paging in the newly chosen category starts
	            	// from the beginning.
	            	count = 0;
	                /**颜色***/
	            	for(int j=0;j<list_color.size();j++){
	            		list_color.get(j).setVisibility(View.INVISIBLE);
	            	}
	            	list_color.get(c).setVisibility(View.VISIBLE);

	            	String id = list_menu.get(c).get("id");
	            	
	            	type = list_menu.get(c).get("id");
	            	
	            	/**数据**/
	            	showlistdata();

	            	dh.close();
	            }
	        });
	        
	        top_middle.addView(layout);
    	}
    	
    }
    	
    /**
     * Wires the list to mList through MyListAdapter and installs the pull-to-refresh, load-more
     * and item-click behaviour.
     */
    private void initView() {
        mAdapter = new MyListAdapter(context, mList);
        
        mListView = (SingleLayoutListView) view1.findViewById(R.id.mListView);
        layersLayout = (LayersLayout) view1.findViewById(R.id.layerslayout);
        
        // On refresh, the header pictures are fetched again in "refresh" mode and stories newer
        // than the first shown one are requested. Without a connection, onRefreshComplete is still
        // called so the list leaves its refreshing state.
        mListView.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
            public void onRefresh() {
            	Log.e(TAG, "onRefresh");
                ConnectionDetector cd = new ConnectionDetector(context);
                if(cd.isConnectingToInternet()){
                	getScrollImg("refresh");
                	loadData(0,type,0);//type,当前ID  
                }else{
                	Toast.makeText(context, "无网络,请检查您的网络连接", 5000).show();
                	mListView.onRefreshComplete();
                }
			}
        });
        
        mListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            public void onLoadMore() {
            	Log.e(TAG, "onLoad");
            	// Example: after two load-more calls count is 20; it is passed to loadData as the
            	// page argument when the cache runs out.
            	count = count+10;
            	dh = new DataHelper(context);
            	List<NewsInfo> l = new ArrayList<NewsInfo>();
            	// First tries cached rows that start after the ones already shown; only when none
            	// is left does it ask the server.
            	l.addAll(dh.getInfo(type,mList.size()));
                // Cached rows are appended at once and the load-more state is ended here;
                // otherwise LOAD_DATA_FINISH ends it after the server reply.
                if(l.size()>0){
                	mList.addAll(l);
                	mAdapter.notifyDataSetChanged();
                    if(pd.isShowing()){
                   		pd.dismiss();
                   	}

                	mListView.onLoadMoreComplete();
                }else{
                	loadData(1,type,count);//type,当前ID
                }
                dh.close();
            }
        });
        
        // Positions 0 and 1 are not news rows, so position 2 maps to mList index 0. Those rows
        // switch to the web page and load the story's URL, while the back arrow is shown for any
        // tapped position.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Log.e(TAG, "click position:" + position);
            	
            	if(position>=2){
            		news_viewpager.setCurrentItem(1);
            	}
            	back.setVisibility(View.VISIBLE);
            	
            	if(position>=2){
            		webviewshow(mList.get(position-2).getUrl());
            	}
            }
        });

        // Enables pull-to-refresh and load-more, with load-more starting on its own when the end
        // of the list is reached.
        mListView.setCanLoadMore(true);
        mListView.setCanRefresh(true);
        mListView.setAutoLoadMore(true);
    }
    
    /**
     * Inflates the picture header, puts it at the top of the list, sizes the pager to the screen
     * width and fills it through setadvadapter. Handler case 1 and the cache path in
     * onActivityCreated call it once per header.
     */
    public void addviewflow(List<HashMap<String, String>> list_img){
    	header = inflater.inflate(R.layout.viewpager, null);
    	mListView.addHeaderView(header,mListView,false);
    	LinearLayout layout = (LinearLayout)header.findViewById(R.id.vf_header);
    	advPager = (ViewPager)header.findViewById(R.id.adv_pager);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)advPager.getLayoutParams(); //取advPager当前的布局参数
        
        // Integer arithmetic: a 720-pixel-wide screen gives 720*318/640 = 228960/640 = 357 pixels.
        linearParams.height = width*318/640;// 高度按640:318的比例设置
        advPager.setLayoutParams(linearParams); //使设置好的布局参数应用到advPager

      	setadvadapter(list_img);
      	
      	advPager.setOnPageChangeListener(new MyPageChangeListener());
      	// Touching the pager pauses automatic rotation so it does not fight the user's swipe, and
      	// lifting the finger starts a fresh executor with a 1-second delay and a 4-second period.
      	advPager.setOnTouchListener(new View.OnTouchListener() {
  			
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				// ACTION_DOWN has no break, so it falls through to ACTION_MOVE, and both stop the
  				// executor and clear isContinue.
  				switch (event.getAction()) {
  				case MotionEvent.ACTION_DOWN:
  					scheduledExecutorService.shutdown();
  				case MotionEvent.ACTION_MOVE:
  					// 停止图片滚动
  					scheduledExecutorService.shutdown();
  					isContinue = false;
  					break;
  				case MotionEvent.ACTION_UP:
  					// 重新开始轮播
  					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
  					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
  							TimeUnit.SECONDS);
  					isContinue = true;
  					break;
  				default:
  					isContinue = true;
  					break;
  				}
  				// Returning false leaves the event to the ViewPager, so manual swiping still
  				// works.
  				return false;
  			}
  		});
      	
      	
        Rect rect = new Rect();
        header.getHitRect(rect);
        // Registers the header with the sliding menu so swipes on the pictures turn pages rather
        // than opening the menu.
        HomeActivity.mSlidingMenu.addIgnoredView(header); 	
    }
    
    /**
     * Builds one image view per picture entry together with its target URL into list and sets a
     * new AdvAdapter on the pager. It also sets the marquee text from scroll_text_string, so that
     * string must be filled before this call.
     */
    private void setadvadapter(List<HashMap<String, String>> list_img){
    	scroll_text = (AlwaysMarqueeTextView) header.findViewById(R.id.scroll_text);
    	scroll_text.setText(scroll_text_string);
    	// The pictures replace those of an earlier reply.
    	list.clear();
		for(int i = 0;i<list_img.size(); i ++){
			LoadingImageView img = new LoadingImageView(context);
			img.setDefaultBackground(R.drawable.bg_640_318);
			// The "img" value is the file name of a locally saved copy; getLocBitmap returns null
			// when no such file can be read.
			Bitmap bitmap = getLocBitmap(list_img.get(i).get("img"));
			if (bitmap != null) {
				BitmapDrawable bmpdw = new BitmapDrawable(bitmap);
				Drawable dw = (Drawable) bmpdw;
				img.setBackgroundDrawable(dw);
				
			}else{
				// Without a local copy, the view is given the full URL from "img_full" to load the
				// picture itself.
				img.setContext(context);
				img.setBackgroundUrl(list_img.get(i).get("img_full"));
			}
			HashMap<String,Object> map = new HashMap<String,Object>();
    		map.put("view",img);
    		map.put("url",list_img.get(i).get("url"));
    		list.add(map);
		}
		AdvAdapter advadapter=new AdvAdapter(context, list);
		advPager.setAdapter(advadapter);
    }

    /**
     * 加载数据
     * @param type 0:刷新,1:加载更多
     * @param id 分类ID
     */
    public void loadData(final int type,final String id, final int page) {
        // Runs the request on a new thread. The reply is kept in result_detail, and the handler
        // reads that field rather than the message object.
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                List<NewsInfo> newsList = null;
                PostService p= new PostService();
                // The parameter type (0 refresh, 1 load more) hides the static category field type
                // inside this method; id carries the category.
                switch (type){
                case 0 :
                		try {
                            //设置参数列表
                            params.clear();
                            params.add(new BasicNameValuePair("category_id", id));
                            // A refresh asks for stories newer than the first one in the list;
                            // with an empty mList this get throws, and the catch sets
                            // result_detail to null.
                            params.add(new BasicNameValuePair("news_id", mList.get(0).getId()));
                            params.add(new BasicNameValuePair("is_new", "1"));

                            Log.e("getnews", "1----------:"+ result_detail);
                            result_detail = p.getPostData(params, "appGetNews");
                            Log.e("getnews", "2----------:"+ result_detail);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result_detail = null;
                        }
                	break;
                case 1 :
                	try {
                        //设置参数列表
                        params.clear();
                        params.add(new BasicNameValuePair("category_id", id));
                        // Load-more asks for stories older than the last one in the list.
                        params.add(new BasicNameValuePair("news_id", mList.get(mList.size()-1).getId()));
                        params.add(new BasicNameValuePair("is_new", "0"));
                        Log.e("getnews", "3----------:"+ result_detail);
                        result_detail = p.getPostData(params, "appGetNews");
                        Log.e("getnews", "4----------:"+ result_detail);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result_detail = null;
                    }

                	break;
                }
                
                try {
                    // The 2-second pause keeps the refresh or load-more indicator on screen before
                    // the finish message is handled.
                    Thread.sleep(2000);//睡眠2秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message carries newsList, which is null at this point; the finish handlers
                // take the reply from result_detail.
                if(type == 0){
                	 Message message = mHandler.obtainMessage(REFRESH_DATA_FINISH,newsList);
                     mHandler.sendMessage(message);
                }else if (type ==1) {
                	 Message message = mHandler.obtainMessage(LOAD_DATA_FINISH, newsList);
                     mHandler.sendMessage(message);
                }
            }
        }.start();
    }
    
    /**
     * Runs on the main thread for the worker threads in this class, so every UI and adapter update
     * happens here after a reply has been stored in a field.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

        	switch (msg.what) {
        	// Case 1 needs both replies. With status 1, it replaces the stored pictures and texts,
        	// then either builds the header and list or only rebuilds the picture adapter. The
        	// dialog is dismissed in every case.
        	case 1 :
        		 try {
       	            // result is written by getScrollImg and InitializationInfo alike. Cases 1 and 100
       	            // parse whatever it holds when they run; case 999 reads result_categorynumber.
       	            if(result != null&&result_scroll_text != null){
       			        DataHelper dh = new DataHelper(context);
       		    		JSONObject jsonobject = new JSONObject(result);
       		    		JSONObject jsonobject_scroll_text = new JSONObject(result_scroll_text);
       		    		String status = jsonobject.getString("status");
       		    		List<HashMap<String,String>> list_img = new ArrayList<HashMap<String,String>>();
       		    		if(Integer.valueOf(status) == 1){
       		    			JSONArray ja = new JSONArray(jsonobject.getString("imageArray"));
       		    			JSONArray ja_scroll_text = new JSONArray(jsonobject_scroll_text.getString("scroll_text"));
       		    			// A new reply replaces the stored pictures and texts and the text shown.
       		    			dh.deleteScrollImg();
       		    			dh.deleteScrollText();
       		    			scroll_text_string = "";
       		    			
	  		    			for(int i = 0; i < ja.length(); i++){

	  		    				JSONObject jsonobjec_i = ja.getJSONObject(i);
	  		    				HashMap<String,String> map_imgarr = new HashMap<String, String>();
	  		    				
	  		    				map_imgarr.put("img_full", jsonobjec_i.getString("iphone_1"));
	  		    				map_imgarr.put("url",jsonobjec_i.getString("url"));
	  		    				// The last path segment becomes the local file name; for example,
	  		    				// ".../images/a.jpg" gives "a.jpg", which getLocBitmap later
	  		    				// opens.
	  		    				String[] str = jsonobjec_i.getString("iphone_1").split("/");
	  		    				int l = str.length;
	  		    				String img_url = str[l-1];
	  		    				map_imgarr.put("img", img_url);
	  		    				list_img.add(map_imgarr);
	  		            		dh.saveScrollImg(jsonobjec_i.getString("iphone_1"), img_url,jsonobjec_i.getString("url"));
	  		    			}
	 		    			for(int i = 0; i < ja_scroll_text.length(); i++){
	 		    				
	 		    				JSONObject jsonobjec_i = ja_scroll_text.getJSONObject(i);
	 		    				HashMap<String,String> map_imgarr = new HashMap<String, String>();
	 		    				dh.saveScrollText(jsonobjec_i.getString("content"));
	 		    				// Two texts "A" and "B" give "   A   B" in the marquee.
	 		    				scroll_text_string += ("   "+jsonobjec_i.getString("content"));
	 		    			}

	 		    			// "new", or a refresh after a start that got no reply, means the header
	 		    			// does not exist yet and the first list must be shown. Otherwise, as on a
	 		    			// "refresh", only the picture adapter in the existing header is rebuilt.
	 		    			if("new".equals(msg.obj) || header == null){
	 		    				addviewflow(list_img);
	 		    				
		 		    			showlistdata();
		 		    		}else {
		 		    			setadvadapter(list_img);
		 		    		}
	 		    			dh.close();
       		    		}
       		        }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
    	        if(pd.isShowing()){
               		pd.dismiss();
               	}

        		break;
        	// Case 2 rebuilds the tabs and the current list from one reply holding both "category"
        	// and "news". mList is cleared before parsing, so a reply that fails to parse leaves
        	// the list empty.
        	case 2 :
       		 try {
       			if(result_detail == null){
       	            if(pd.isShowing()){
                  		pd.dismiss();
                  	}
       	            break;
       			}else {
	   	            dh = new DataHelper(context);
					if(mList != null)
						mList.clear();
	       		    	
	                JSONObject jsonobject = new JSONObject(result_detail);
	                // With status other than 1, nothing is stored and the list stays cleared; the
	                // adapter is still notified below.
	                if(Integer.valueOf(jsonobject.getString("status")) == 1){
	                	JSONArray ja = new JSONArray(jsonobject.getString("category"));
		    			list_menu.clear();
		    			dh.deleteNewsType();
	                	for(int i = 0; i < ja.length(); i++){

	    	            	JSONObject jsonobject2 = ja.getJSONObject(i);
	    	            	HashMap<String,String> map = new HashMap<String, String>();
	    	            	
	                		map.put("id",jsonobject2.getString("id"));
	                		map.put("name", jsonobject2.getString("name"));
	                		
	                		list_menu.add(map);
	                		dh.saveNewsType(jsonobject2.getString("id"), jsonobject2.getString("name"));
	                	}
	                	// The first category becomes the default. An empty category array makes
	                	// getJSONObject(0) throw JSONException, which the catch swallows, so no
	                	// news is parsed.
	                	String news_id_default = ja.getJSONObject(0).getString("id");
	                	initmenu();
		            	JSONArray ja_detail = new JSONArray(jsonobject.getString("news"));
		            	
		            	for(int i = 0; i < ja_detail.length(); i++){
		            		JSONObject jsonobject2 = ja_detail.getJSONObject(i);
		            		NewsInfo ni = new NewsInfo();
		            		ni.setId(jsonobject2.getString("id"));
		            		ni.setTitle(jsonobject2.getString("title"));
		            		ni.setSummary(jsonobject2.getString("summary"));
		            		ni.setThumbnails(jsonobject2.getString("thumbnails"));
		            		ni.setCreated_at(jsonobject2.getString("created_at"));
		            		ni.setUrl(jsonobject2.getString("url"));
		            		mList.add(ni);
		            		
		            		String img_name = null;
		            		// The thumbnail's last path segment is stored as the image name; an
		            		// empty thumbnail leaves img_name null.
		            		if(!"".equals(jsonobject2.getString("thumbnails"))&&jsonobject2.getString("thumbnails")!=null){
			    				String[] str = jsonobject2.getString("thumbnails").split("/");
			    				int l = str.length;
			    				img_name = str[l-1];
			    			}
		            		// Stories are saved under the current category, or under the first
		            		// category when none has been chosen yet.
		            		if(type==null){
		            			dh.saveInfo (jsonobject2.getString("id"), jsonobject2.getString("title"), jsonobject2.getString("summary"), jsonobject2.getString("thumbnails"), 
		            					jsonobject2.getString("created_at"), jsonobject2.getString("url"), img_name, news_id_default);
		            		}else{
		            			dh.saveInfo (jsonobject2.getString("id"), jsonobject2.getString("title"), jsonobject2.getString("summary"), jsonobject2.getString("thumbnails"), 
		            					jsonobject2.getString("created_at"), jsonobject2.getString("url"), img_name, type);
		            		}
		            		
		            	}
		            	// After saving, the first category becomes current whatever was selected
		            	// before.
		            	type = news_id_default;
		            	dh.close();
	                }
	            }
                
	        	} catch (JSONException e) {
	                e.printStackTrace();
	            }
       	    	if(mAdapter!=null){
	    	    	mAdapter.notifyDataSetChanged();
	    	    }
                if(pd.isShowing()){
               		pd.dismiss();
               	}

        		break;
        	// Stores a successful reply through InitializationInfo.LoadData, then appends database
        	// rows that start after the ones already shown. If result_detail is null, only the
        	// load-more state and the dialog are cleared.
        	case LOAD_DATA_FINISH :
        	{
        		try {
        			if(result_detail == null){
        				if(pd.isShowing()){
        					pd.dismiss();
        				}
        				mListView.onLoadMoreComplete();
        				break;
        			}
        			dh = new DataHelper(context);
        			JSONObject jsonobject = new JSONObject(result_detail);
        			if(Integer.valueOf(jsonobject.getString("status")) == 1){
        				// With status other than 1, nothing is stored, but the database is still
        				// read below for rows after the shown ones.
        				InitializationInfo ii = new InitializationInfo(context);
        				ii.LoadData(result_detail);
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		List<NewsInfo> l = new ArrayList<NewsInfo>();
        		l.addAll(dh.getInfo(type,mList.size()));
        		if(l.size()>0){
        			mList.addAll(l);
        			mAdapter.notifyDataSetChanged();
        		}
        		mListView.onLoadMoreComplete();
        		dh.close();
        		if(pd.isShowing()){
        			pd.dismiss();
        		}
        		break;
        	}
        	// Stores a successful reply, requests the per-category counts when all ids are known,
        	// then reloads the list from the database starting at row 0.
        	case REFRESH_DATA_FINISH :
        	{
        		try {
        			if(result_detail == null){
        				if(pd.isShowing()){
        					pd.dismiss();
        				}
        				mListView.onRefreshComplete();
        				break;
        			}
        			dh = new DataHelper(context);
        			JSONObject jsonobject = new JSONObject(result_detail);
        			if(Integer.valueOf(jsonobject.getString("status")) == 1){
        				InitializationInfo ii = new InitializationInfo(context);
        				ii.LoadData(result_detail);
        				dh.close();
        				dh = new DataHelper(context);
        				// DataHelper is reopened after LoadData so the stored ids include the rows
        				// just saved.
        				HashMap<String,String> map = dh.getAllId();
        				SharedPreferences sp = context.getSharedPreferences("user_info",
        						Activity.MODE_PRIVATE);
        				map.put("user_id", sp.getString("id", null));
        				// The count request needs the stored interview, news and events ids and a
        				// logged-in user id; if any is missing, it is not sent.
        				if(map.get("interview_id")!=null&&map.get("news_id")!=null&&map.get("events_id")!=null&&map.get("user_id")!=null){
        					getcategorynumber(map);
        				}
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		if(mList != null)
        			mList.clear();
        		// The list is rebuilt from the database rather than from the reply, so it shows
        		// the first page of the current category as stored.
        		mList.addAll(dh.getInfo(type,0));
        		mAdapter.notifyDataSetChanged();
        		mListView.onRefreshComplete();
        		dh.close();
        		if(pd.isShowing()){
        			pd.dismiss();
        		}
        		break;
        	}
        	// Case 100 handles the initial news reply from InitializationInfo(): a non-empty
        	// "resultsNews" array is stored, and showlistdata runs again to read it.
        	case 100 :
       		 try {
                   JSONObject jsonobject = new JSONObject(result);

                   if(Integer.valueOf(jsonobject.getString("status")) == 1){
                	   JSONArray ja = new JSONArray(jsonobject.getString("resultsNews"));
                	   // An empty array ends the loop: the dialog is closed and showlistdata is
                	   // not called again.
                	   if(ja.length()==0){
                		   if(pd.isShowing()){
                      		pd.dismiss();
                      	}
                		   break;
                        }else{
       	            //解析最新新闻列表,然后刷新ListView.
       	            InitializationInfo ii = new InitializationInfo(context);
       	            ii.initializationNews(result);
               	}
	                }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               if(pd.isShowing()){
              		pd.dismiss();
              	}
              showlistdata();
        		break;
        	// Case 999 saves the three unread counts from the category-number reply into the
        	// "getcategorynumber" preferences and refreshes the list adapter.
        	case 999 :
        		
        		if(result_categorynumber == null){
                	if(pd.isShowing()){
                   		pd.dismiss();
                   	}
                	break;
        		}else{
        			dh = new DataHelper(context);
            		
               		SharedPreferences sp = context.getSharedPreferences("getcategorynumber",
	    					Activity.MODE_PRIVATE);
            		
        			try {
            			
            			   JSONObject jsonobject_gcn = new JSONObject(result_categorynumber);
            			   
            			   if(Integer.valueOf(jsonobject_gcn.getString("status")) == 1){
            				   
            				   String news_number = jsonobject_gcn.getString("news_number");
            				   String events_number = jsonobject_gcn.getString("events_number");
            				   String interview_number = jsonobject_gcn.getString("interview_number");
            				   
            				   // Each value is committed separately, so each write is saved on its
            				   // own.
            				   sp.edit().putString("news_number", news_number).commit();
            				   sp.edit().putString("events_number", events_number).commit();
            				   sp.edit().putString("interview_number", interview_number).commit();
            				   
            				   // count_int is the sum of the three counts; for example, "2", "0"
            				   // and "3" give 5.
            				   int count_int = 0;
            				   count_int = Integer.valueOf(news_number)+Integer.valueOf(events_number)+Integer.valueOf(interview_number);
            			   }
            		   } catch (JSONException e) {
            			   e.printStackTrace();
            		   }
            		}
            		if(mAdapter!=null){
            			mAdapter.notifyDataSetChanged();
            		}
                if(pd.isShowing()){
               		pd.dismiss();
               	}
                	break;
        	}
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads a story URL into the shared web view with JavaScript, DOM storage, database and
     * application cache enabled. The cache lives under the app's files directory.
     */
    public static void webviewshow(String url) {
    	webview.getSettings().setJavaScriptEnabled(true); 

    	// LOAD_CACHE_ELSE_NETWORK uses a cached copy when one exists, even if it has expired, and
    	// goes to the network only otherwise.
    	webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 设置数据存储
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // The database and application cache share one path: the files directory followed by
        // "/webcache".
        String cacheDirPath = context.getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;
        webview.getSettings().setDatabasePath(cacheDirPath);
        // 设置Application caches缓存目录
        webview.getSettings().setAppCachePath(cacheDirPath);
        // 开启Application Cache功能
        webview.getSettings().setAppCacheEnabled(true);
        
        webview.loadUrl(url);
        webview.removeAllViews();
        // Returning true after loading the link in the same view keeps followed links inside this
        // WebView instead of handing them to another app.
        webview.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            //覆写shouldOverrideUrlLoading,在当前WebView中打开链接
             	view.loadUrl(url);  
             	return true;  
            }
        });
	}
   
    /**
     * Executor task that picks the next picture index and asks viewHandler to show it, because the
     * pager may only be changed on the main thread.
     */
    class ScrollTask implements Runnable {
		public void run() {
			// Until the header and its pictures exist there is nothing to turn.
			if (advPager == null || list.size() == 0) {
				return;
			}
			synchronized (advPager) {
				// Wraps around after the last picture; with 3 pictures, index 2 becomes 0.
				currentItem = (currentItem + 1) % list.size();
				viewHandler.obtainMessage().sendToTarget();
			}
		}

    }

	/**
	 * Starts rotation each time the fragment becomes visible, with the first turn after 1 second
	 * and then every 4 seconds; onStop shuts this executor down.
	 */
	@Override
	public void onStart() {
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
		super.onStart();
	}
	
	/**
	 * Stops the rotation thread while the fragment is not visible; the touch listener may have
	 * replaced the executor, and the current one is the one shut down.
	 */
	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}


    /**
     * Keeps currentItem equal to the page the user swiped to, so automatic rotation continues from
     * the page being shown.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			currentItem = position;
		}

	}

	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and can move the
	 * pager to currentItem.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(currentItem);
			super.handleMessage(msg);
		}
	};

	/**
	 * The back arrow leaves the web page for the list when the story page is showing, and
	 * otherwise closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if(news_viewpager.getCurrentItem() == 1){
				news_viewpager.setCurrentItem(0);
			}else{
				getActivity().finish();
			}
			break;
		}
	}
	
	/**
	 * Decodes a file from the app's private storage by name; returns null for a null name or when
	 * the file cannot be opened or read.
	 */
	public Bitmap getLocBitmap(String img) {

		Bitmap bitmap = null;
		if (img != null) {
			FileInputStream localStream;
			try {
				localStream = context.openFileInput(img);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 2 halves each side, so a 640x318 picture decodes to 320x159, a
				// quarter of the pixels.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeStream(localStream, null, options);
				localStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * 获取最新的新闻.
	 */
	private void InitializationInfo() {
		// Requests the initial news with no parameters; message 100 is posted only when result is
		// non-null after the call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				PostService p = new PostService();
				try {
					result = p.getPostData(params, "appGetInitializationInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					Message message = new Message();
					message.what = 100;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Fills the tabs from the database when none are loaded, defaults the category to the first
	 * tab, and lists the cached stories for it. It is called at startup, on tab clicks and after
	 * the initial news arrives.
	 */
	private void showlistdata(){
		dh = new DataHelper(context);
		mList.clear();
		// Tabs are built only once from the stored categories; later calls keep the existing tab
		// bar.
		if(list_menu.size() == 0){
			list_menu.addAll(dh.getNewsType());
			initmenu();
		}

		if(type==null&&list_menu.size()>0){
			type = list_menu.get(0).get("id");
		}
		
		mList.addAll(dh.getInfo(type,0));

    	// Finding rows resets the retry counter and attaches the adapter, which also shows the
    	// rows.
    	if(mList.size()>0){
    		data_count = 0;
    		mListView.setAdapter(mAdapter);

	        if(pd.isShowing()){
	        	pd.dismiss();
	        }

		}else{
    		mAdapter.notifyDataSetChanged();
    		// With no cached rows, at most two fetches happen in a row: the first call raises
    		// data_count from 0 to 1, the next raises it to 2, and a third empty result stops at
    		// 2.
    		if(data_count != 2){
    			data_count ++ ;
    			pd.show();
            	InitializationInfo();
    		}
    		
    	}

    	dh.close();
	}
	
	/**
	 * 获取滚动图片和滚动文字.
	 */
	private void getScrollImg(final String type) {
		// Fetches the picture list and the scroll texts with the same parameter list, one request
		// after the other, then posts message 1 with the mode string so the handler knows whether
		// to build or only refresh the header.
		new Thread(new Runnable() {
			@Override
			public void run() {

				PostService p = new PostService();
				try {
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            params.add(new BasicNameValuePair("user_id", "7"));
	                result = p.getPostData(params, "appGetScrollPictures");
	                result_scroll_text = p.getPostData(params, "appGetScrollText");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Message 1 is posted even when a request failed, so the handler checks both
				// fields for null.
				Message message = new Message();
				message.what = 1;
				message.obj = type;
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Replaces the sliding menu's behind view only when this fragment is attached to a
	 * HomeActivity.
	 */
	private void switchBehindFragment(Fragment fragment) {
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			HomeActivity fca = (HomeActivity) getActivity();
			fca.switchBehindContent(fragment);
		}
	}
	
	/**
	 * On every resume, the unread counts are requested again when the needed ids are stored, and
	 * the sliding menu gets a new MenuFragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dh = new DataHelper(getActivity());
		HashMap<String,String> map = new HashMap<String, String>();
		map = dh.getAllId();
		SharedPreferences sp = getActivity().getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		map.put("user_id", sp.getString("id", null));
		// The check covers interview, news, events and user ids; news_category_id is sent as found
		// in the map.
		if(map.get("interview_id")!=null&&map.get("news_id")!=null&&map.get("events_id")!=null&&map.get("user_id")!=null){
			getcategorynumber(map);
		}
		dh.close();
		mAdapter.notifyDataSetChanged();
		Fragment newContent = new MenuFragment();
		if (newContent != null){
			switchBehindFragment(newContent);
		}
	}
	/**
	 * 获取各分类的新消息数量.
	 * @param map
	 */
	private void getcategorynumber(final HashMap<String, String> map){
		// Posts the stored ids and the user id to the count endpoint; on a reply, handler case 999
		// parses it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PostService p = new PostService();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("news_category_id", map.get("news_category_id")));
				params.add(new BasicNameValuePair("news_id", map.get("news_id")));
				params.add(new BasicNameValuePair("events_id", map.get("events_id")));
				params.add(new BasicNameValuePair("interview_id", map.get("interview_id")));
				params.add(new BasicNameValuePair("user_id", map.get("user_id")));
				try {
                    Log.e("getnews", "7----------:"+ result_categorynumber);
					result_categorynumber = p.getPostData(params, "appGetCategoryNumber");
                    Log.e("getnews", "8----------:"+ result_categorynumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A reply is posted only when result_categorynumber is non-null; otherwise the
				// handler is never notified.
				if(result_categorynumber!=null){
					Message message = new Message();
					message.what = 999;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	@Override
    public void onPause() {
        super.onPause();
    } 
}
