/*
 * Edits one field of the user's profile: the Intent extra "type" (1 to 10) picks a layout, which
 * is added under notify_whole with its listeners. As the user edits, the listeners keep the
 * pending value in choosed_text; for the two family entries they use call_second_text and the two
 * EditTexts. Tapping save in onClick checks that value, writes it to the "user_detail_info"
 * preferences (or to "user_falimy_detail_info" for types 3 and 4), sets "flag" to "1", hides the
 * keyboard and finishes. init must run before choosepage, because choosepage uses title_text, sp
 * and notify_whole.
 */
package com.peldarex.yourthreportersassociation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldarex.yourthreportersassociation.adapter.MyPagerAdapter;
import com.peldarex.yourthreportersassociation.tools.SysApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyActivity extends Activity implements View.OnClickListener{

	LinearLayout notify_whole = null;
	TextView save = null;
	TextView title_text = null;
	ImageView back;
	/**
	 * Profile preferences file "user_detail_info", opened in init and read or written by the
	 * loaders and by the save branch of onClick.
	 */
	SharedPreferences sp = null;
	
	//编辑姓名的模板
	EditText edit_name = null;
	ImageView edit_name_clear_btn = null;
	
	//修改性别的模板
	RelativeLayout male_choosed = null;
	RelativeLayout famale_choosed = null;
	ImageView male_choosed_img = null;
	ImageView famale_choosed_img = null;
	
	//编辑家长信息的模板
	ViewPager viewpager = null;
	RelativeLayout call_choose_click;
	//第一页
	TextView edit_falimy_first_call;
	EditText edit_falimy_name;
	EditText edit_falimy_phone;
	TextView warning;
	//第二页
	RelativeLayout choose_call_1 = null;
	ImageView choose_call_1_img = null;
	RelativeLayout choose_call_2 = null;
	ImageView choose_call_2_img = null;
	RelativeLayout choose_call_3 = null;
	ImageView choose_call_3_img = null;
	RelativeLayout choose_call_4 = null;
	ImageView choose_call_4_img = null;
	RelativeLayout choose_call_5 = null;
	ImageView choose_call_5_img = null;
	EditText other_call = null;
	ImageView other_call_clear_btn = null;
	
	//编辑电话的模板
	EditText edit_phone = null;
	ImageView edit_phone_clear_btn = null;
	TextView phone_prompt;
	
	//编辑QQ的模板
	EditText edit_qq = null;
	ImageView edit_qq_clear_btn = null;
	
	//编辑微博的模板
	EditText edit_weibo = null;
	ImageView edit_weibo_clear_btn = null;
	
	//编辑微信的模板
	EditText edit_wechat = null;
	ImageView edit_wechat_clear_btn = null;
	
	//选择班级的模板
	Spinner spin_type = null;
	Spinner spin_grade = null;
	Spinner spin_class = null;
	/**
	 * Static, so the last chosen school-type index persists across instances of this activity
	 * within the process; the grade listener reads it to pick the class list.
	 */
	static int spin_typePosition = 0;
	ArrayAdapter<String> spin_typeAdapter = null;
	ArrayAdapter<String> spin_gradeAdapter = null;
	ArrayAdapter<String> spin_classAdapter = null;
	
	//通用
	int type;
	/**
	 * Pending value for types 1, 2, 5 to 10, set by the TextWatchers, the sex clicks or the
	 * DatePicker; while it stays null or empty, save writes nothing for those types.
	 */
	String choosed_text;
	/**
	 * Relation label for the family screens, defaulting to the first preset; a preset tap or any
	 * typing in other_call replaces it, and the empty string counts too.
	 */
	String call_second_text = "父亲";
	/**
	 * Page index set when moving between the two family pages; onClick decides on
	 * viewpager.getCurrentItem() instead.
	 */
	int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify);
		SysApplication.getInstance().addActivity(NotifyActivity.this); // 存入list中
		// Order matters: choosepage calls setText on title_text, addView on notify_whole and reads
		// sp, and init is what assigns all three.
		init();
		choosepage();
	}
	private void init() {
		notify_whole = (LinearLayout) findViewById(R.id.notify_whole);
		title_text = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		save.setVisibility(View.VISIBLE);
		
		sp = getSharedPreferences("user_detail_info", MODE_PRIVATE);
		save.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@SuppressLint("NewApi")
	private void choosepage() {
		// getInt returns 0 when the key is absent, so callers must pass a type from 1 to 10 for v
		// to be inflated before the addView below.
		type = getIntent().getExtras().getInt("type");
		LayoutInflater inflater = getLayoutInflater();
		View v = null;
		
		switch (type) {
		case 1:
			v = inflater.inflate(R.layout.edit_name, null);
			edit_name = (EditText) v.findViewById(R.id.edit_name);
			edit_name_clear_btn = (ImageView) v.findViewById(R.id.edit_name_clear_btn);
			title_text.setText("编辑姓名");
			handleEditName();
			break;
		case 2:
			v = inflater.inflate(R.layout.choose_sex, null);
			male_choosed = (RelativeLayout) v.findViewById(R.id.male_choosed);
			famale_choosed = (RelativeLayout) v.findViewById(R.id.famale_choosed);
			male_choosed_img = (ImageView) v.findViewById(R.id.male_choosed_img);
			famale_choosed_img = (ImageView) v.findViewById(R.id.famale_choosed_img);
			title_text.setText("修改性别");
			handleChooseSex();
			break;
		case 3://编辑家长信息1
			title_text.setText("编辑家长信息");
			v = inflater.inflate(R.layout.edit_falimy, null);
			viewpager = (ViewPager) v.findViewById(R.id.viewpager);
			haneleFalimy();
			break;
		case 4://编辑家长信息2
			title_text.setText("编辑家长信息");
			v = inflater.inflate(R.layout.edit_falimy, null);
			viewpager = (ViewPager) v.findViewById(R.id.viewpager);
			haneleFalimy();
			break;
		case 5:
			v = inflater.inflate(R.layout.edit_phone, null);
			edit_phone = (EditText) v.findViewById(R.id.edit_phone);
			edit_phone_clear_btn = (ImageView) v.findViewById(R.id.edit_phone_clear_btn);
			title_text.setText("编辑电话");
			phone_prompt = (TextView) v.findViewById(R.id.phone_prompt);
			handleEditPhone();
			break;
		case 6:
			v = inflater.inflate(R.layout.edit_qq, null);
			edit_qq = (EditText) v.findViewById(R.id.edit_qq);
			edit_qq_clear_btn = (ImageView) v.findViewById(R.id.edit_qq_clear_btn);
			title_text.setText("编辑QQ");
			handleEditQQ();
			break;
		case 7:
			v = inflater.inflate(R.layout.edit_weibo, null);
			edit_weibo = (EditText) v.findViewById(R.id.edit_weibo);
			edit_weibo_clear_btn = (ImageView) v.findViewById(R.id.edit_weibo_clear_btn);
			title_text.setText("编辑微博");
			handleEditWeibo();
			break;
		case 8:
			v = inflater.inflate(R.layout.edit_wechat, null);
			edit_wechat = (EditText) v.findViewById(R.id.edit_wechat);
			edit_wechat_clear_btn = (ImageView) v.findViewById(R.id.edit_wechat_clear_btn);
			title_text.setText("编辑微信");
			handleEditWeChat();
			break;
		case 9:
			v = inflater.inflate(R.layout.choose_birthday, null);
			title_text.setText("编辑生日");
			DatePicker datepicker = (DatePicker) v.findViewById(R.id.datePicker);
			
			// Starts the picker at the current date; a stored, parseable birthday overrides year,
			// month and day below.
			Calendar ca = Calendar.getInstance();
			year = ca.get(Calendar.YEAR);
			month = ca.get(Calendar.MONTH);
			day = ca.get(Calendar.DATE);
			
			hour = ca.get(Calendar.HOUR);
			minute = ca.get(Calendar.MINUTE);
			
			// The stored birthday is parsed with parseDate; on a ParseException date stays null
			// and the picker keeps the current date.
			String d = sp.getString("user_birthday", null);
			if(d != null){
				Date date = null;
				try {
					date = parseDate(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (date != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DATE);
				}
			}
			
			// choosed_text is set only when the user changes the date, so saving an untouched
			// picker stores nothing.
			datepicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker arg0, int year, int month, int day) {
					// DatePicker months are zero-based, hence month + 1; for example, index 2 is
					// written as "3", and no zero padding is added.
					choosed_text = new StringBuilder()
					.append(year).append("-")
					.append((month + 1)).append("-")
					.append(day)
					.toString();
				}});
			break;
		case 10:
			v = inflater.inflate(R.layout.edit_class, null);
			spin_type = (Spinner) v.findViewById(R.id.spin_type);
			spin_grade = (Spinner) v.findViewById(R.id.spin_grade);
			spin_class = (Spinner) v.findViewById(R.id.spin_class);
			title_text.setText("编辑班级");
			handleEditClass();
			break;
		default:
			break;
		}
		// Each branch inflates its layout with a null root and only then attaches it here, so the
		// fields found above are already wired when it appears.
		notify_whole.addView(v);
	}
	private void handleEditClass() {
		//初始化数据
		String[] class_type = {"小学","初中","高中"};
		//年级
		String[][] class_grade = {{"一年级","二年级","三年级","四年级","五年级","六年级"},
						{"初一","初二","初三"},
						{"高一","高二","高三"}};
		//班级
		String[][][] class_class = {{{"一班","二班","三班","四班","五班","六班",
						"七班","八班","九班","十班","十一班","十二班","十三班",
						"十四班","十五班","十六班","十七班","十八班","十九班",
						"二十班"}},
				
				{{"一班","二班","三班","四班","五班","六班",
						"七班","八班","九班","十班","十一班","十二班","十三班",
						"十四班","十五班","十六班","十七班","十八班","十九班",
						"二十班"}},
				
				{{"一班","二班","三班","四班","五班","六班",
						"七班","八班","九班","十班","十一班","十二班","十三班",
						"十四班","十五班","十六班","十七班","十八班","十九班",
						"二十班"}}
				};
		// The three arrays are parallel: class_type[i] selects class_grade[i], and
		// class_class[i][0] is the only class list for that type, twenty classes each.
		spin_typeAdapter = new ArrayAdapter<String>(NotifyActivity.this,
				android.R.layout.simple_spinner_item, class_type);
		spin_type.setAdapter(spin_typeAdapter);
		// All three spinners start on the first entry, so the first grade and class lists shown
		// belong to type index 0.
		spin_type.setSelection(0, true);
		
		spin_gradeAdapter = new ArrayAdapter<String>(NotifyActivity.this,
				android.R.layout.simple_spinner_item, class_grade[0]);
		spin_grade.setAdapter(spin_gradeAdapter);
		spin_grade.setSelection(0, true);
		
		spin_classAdapter = new ArrayAdapter<String>(NotifyActivity.this,
				android.R.layout.simple_spinner_item, class_class[0][0]);
		spin_class.setAdapter(spin_classAdapter);
		spin_class.setSelection(0, true);
		
		spin_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rebuilds the grade list for the chosen school type; for example, position 1
				// gives the three middle-school grades. It also records the position for the class
				// listener.
				spin_gradeAdapter = new ArrayAdapter<String>(NotifyActivity.this,
						android.R.layout.simple_spinner_item, class_grade[position]);
				spin_grade.setAdapter(spin_gradeAdapter);
				spin_typePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spin_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int class_classposition, long arg3) {
				// The class list comes from the stored type position, not from the grade position,
				// since every type has exactly one class list.
				spin_classAdapter = new ArrayAdapter<String>(NotifyActivity.this,
						android.R.layout.simple_spinner_item, class_class[spin_typePosition][0]);
				spin_class.setAdapter(spin_classAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	/**
	 * This method and the three after it share one pattern: the clear button is routed to onClick,
	 * and each text change copies the text into choosed_text. The clear button is shown only while
	 * the text is non-empty.
	 */
	private void handleEditWeChat() {
		edit_wechat_clear_btn.setOnClickListener(this);
		edit_wechat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				choosed_text = s.toString();
				if (!"".equals(s.toString())) {
					edit_wechat_clear_btn.setVisibility(View.VISIBLE);
				} else {
					edit_wechat_clear_btn.setVisibility(View.GONE);
				}
			}@Override public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}@Override
					public void afterTextChanged(Editable s) {}});
	}
	/**
	 * Same pattern for the Weibo field; its clear button resets the text, which fires the watcher
	 * and sets choosed_text to "".
	 */
	private void handleEditWeibo() {
		edit_weibo_clear_btn.setOnClickListener(this);
		edit_weibo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				choosed_text = s.toString();
				if (!"".equals(s.toString())) {
					edit_weibo_clear_btn.setVisibility(View.VISIBLE);
				} else {
					edit_weibo_clear_btn.setVisibility(View.GONE);
				}
			}@Override public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}@Override
					public void afterTextChanged(Editable s) {}});
	}
	/**
	 * Same pattern for the QQ field; save stores it only if it is non-empty and differs from
	 * "user_qq".
	 */
	private void handleEditQQ() {
		edit_qq_clear_btn.setOnClickListener(this);
		edit_qq.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				choosed_text = s.toString();
				if (!"".equals(s.toString())) {
					edit_qq_clear_btn.setVisibility(View.VISIBLE);
				} else {
					edit_qq_clear_btn.setVisibility(View.GONE);
				}
			}@Override public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}@Override
					public void afterTextChanged(Editable s) {}});
	}
	/**
	 * Same pattern for the phone field; checkMobileNumber validates it only when save is tapped.
	 */
	private void handleEditPhone() {
		edit_phone_clear_btn.setOnClickListener(this);
		edit_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				choosed_text = s.toString();
				if (!"".equals(s.toString())) {
					edit_phone_clear_btn.setVisibility(View.VISIBLE);
				} else {
					edit_phone_clear_btn.setVisibility(View.GONE);
				}
			}@Override public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}@Override
					public void afterTextChanged(Editable s) {}});
	}
	/**
	 * 处理填写父母信息
	 */
	private void haneleFalimy() {
		// initPagerViewer must run first, because other_call and other_call_clear_btn are only
		// found there, inside the second page.
		initPagerViewer();
		other_call.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Free text typed here replaces any preset relation chosen on the second page; the
				// preset checkmarks are left as they are.
				call_second_text = s.toString();
				if (!"".equals(s.toString())) {
					other_call_clear_btn.setVisibility(View.VISIBLE);
				} else {
					other_call_clear_btn.setVisibility(View.GONE);
				}
			}@Override public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}@Override
					public void afterTextChanged(Editable s) {}});
	}
	/**
	 * 初始化viewpager
	 */
	private void initPagerViewer() {
		 getLayoutInflater();
		 
		 LayoutInflater lf = LayoutInflater.from(NotifyActivity.this);
		 
		 View view1 = lf.inflate(R.layout.edit_falimy_first, null);
		 View view2 = lf.inflate(R.layout.edit_falimy_second, null);
		 
		 // Page one holds the relation label and its tap target, the name and phone fields and the
		 // warning text. Page two holds five preset rows, each with a checkmark image, plus the
		 // custom field.
		 call_choose_click = (RelativeLayout) view1.findViewById(R.id.call_choose_click);
		 edit_falimy_first_call = (TextView) view1.findViewById(R.id.edit_falimy_first_call);
		 edit_falimy_name = (EditText) view1.findViewById(R.id.edit_falimy_name);
		 edit_falimy_phone = (EditText) view1.findViewById(R.id.edit_falimy_phone);
		 warning = (TextView) view1.findViewById(R.id.warning);
		 
		 choose_call_1 = (RelativeLayout) view2.findViewById(R.id.choose_call_1);
		 choose_call_1_img = (ImageView) view2.findViewById(R.id.choose_call_1_img);
		 choose_call_2 = (RelativeLayout) view2.findViewById(R.id.choose_call_2);
		 choose_call_2_img = (ImageView) view2.findViewById(R.id.choose_call_2_img);
		 choose_call_3 = (RelativeLayout) view2.findViewById(R.id.choose_call_3);
		 choose_call_3_img = (ImageView) view2.findViewById(R.id.choose_call_3_img);
		 choose_call_4 = (RelativeLayout) view2.findViewById(R.id.choose_call_4);
		 choose_call_4_img = (ImageView) view2.findViewById(R.id.choose_call_4_img);
		 choose_call_5 = (RelativeLayout) view2.findViewById(R.id.choose_call_5);
		 choose_call_5_img = (ImageView) view2.findViewById(R.id.choose_call_5_img);
		 other_call = (EditText) view2.findViewById(R.id.other_call);
		 other_call_clear_btn = (ImageView) view2.findViewById(R.id.other_call_clear_btn);
		 
		 // Every row and the tap target are routed through onClick, which switches on the view id.
		 call_choose_click.setOnClickListener(this);
		 choose_call_1.setOnClickListener(this);
		 choose_call_2.setOnClickListener(this);
		 choose_call_3.setOnClickListener(this);
		 choose_call_4.setOnClickListener(this);
		 choose_call_5.setOnClickListener(this);
		 
		  
		 // The order in the list fixes the pager indices: 0 is the name and phone page, 1 is the
		 // relation picker, and the back and save branches rely on this.
		 ArrayList<View> list = new ArrayList<View>();
		 list.add(view1);
		 list.add(view2);
		 
		 viewpager.setAdapter(new MyPagerAdapter(list));
		 viewpager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		// One handler serves every mode; ids that are absent from the current layout never reach
		// it.
		switch (v.getId()){
		case R.id.edit_name_clear_btn:
			edit_name.setText("");
			break;
		case R.id.male_choosed://选男性
			male_choosed_img.setVisibility(View.VISIBLE);
			famale_choosed_img.setVisibility(View.INVISIBLE);
			// Sex is stored as "1" for male and "2" for female; handleChooseSex reads the same
			// codes.
			choosed_text = "1";
			break;
		case R.id.famale_choosed://选女性
			male_choosed_img.setVisibility(View.INVISIBLE);
			famale_choosed_img.setVisibility(View.VISIBLE);
			choosed_text = "2";
			break;
		// Opens the relation picker page; the choice is carried back to page one only by save.
		case R.id.call_choose_click:
			page = 1;
			viewpager.setCurrentItem(1);
			break;
		case R.id.choose_call_1:
			// Hiding all five checkmarks first keeps at most one preset marked.
			hiddenallchoose();
			choose_call_1_img.setVisibility(View.VISIBLE);
			call_second_text = "父亲";
			break;
		case R.id.choose_call_2:
			hiddenallchoose();
			choose_call_2_img.setVisibility(View.VISIBLE);
			call_second_text = "母亲";
			break;
		case R.id.choose_call_3:
			hiddenallchoose();
			choose_call_3_img.setVisibility(View.VISIBLE);
			call_second_text = "爷爷";
			break;
		case R.id.choose_call_4:
			hiddenallchoose();
			choose_call_4_img.setVisibility(View.VISIBLE);
			call_second_text = "奶奶";
			break;
		case R.id.choose_call_5:
			hiddenallchoose();
			choose_call_5_img.setVisibility(View.VISIBLE);
			call_second_text = "外公";
			break;
		case R.id.edit_phone_clear_btn:
			edit_phone.setText("");
			break;
		case R.id.edit_qq_clear_btn:
			edit_qq.setText("");
			break;
		case R.id.edit_wechat_clear_btn:
			edit_wechat.setText("");
			break;
		case R.id.edit_weibo_clear_btn:
			edit_weibo.setText("");
			break;
		// In the family modes, back from the picker page returns to page one without finishing;
		// other modes close at once.
		case R.id.back:
			if(type == 3 || type == 4){
				if(viewpager.getCurrentItem() == 1){
					viewpager.setCurrentItem(0);
				}else{
					finish();
				}
			}else{
				finish();
			}
			break;
		case R.id.save:
			// The write blocks below repeat one rule: store the value and set "flag" to "1" only
			// when it is non-empty and differs from the stored one. Each block is gated by its own
			// type number.
			if(choosed_text != null && !"".equals(choosed_text) && type == 1){
				if(!choosed_text.equals(sp.getString("user_name", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_name", choosed_text).commit();
				}
			}
			if(choosed_text != null && !"".equals(choosed_text) && type == 2){
				if(!choosed_text.equals(sp.getString("user_sex", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_sex", choosed_text).commit();
				}
			}
			// In the family modes save does two jobs. On the picker page it copies the relation
			// into the page-one label and goes back, leaving the screen open. On page one it
			// validates and stores the entry.
			if(type == 3 || type == 4){
				if(viewpager.getCurrentItem() == 1){
					edit_falimy_first_call.setText(call_second_text);
					viewpager.setCurrentItem(0);
					page = 0;
					break;
				}else{
					String edit_falimy_name_text = edit_falimy_name.getText().toString();
					String edit_falimy_phone_text = edit_falimy_phone.getText().toString();
					
					// If the name or the phone is empty, the keyboard is toggled and the switch is
					// left, so nothing is saved and the screen stays open.
					if("".equals(edit_falimy_name_text)||edit_falimy_name_text == null||
						"".equals(edit_falimy_phone_text)||edit_falimy_phone_text == null){
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						break;
					}
					
					// A phone number failing the pattern shows the warning and stays, for example
					// "15412345678", whose third digit is 4.
					if(!checkMobileNumber(edit_falimy_phone_text)){
						warning.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						break;
					}
					
					// Type 3 writes the keys with suffix _1 and type 4 those with suffix _2, in a
					// separate preferences file; "flag" is still set in the main file.
					if(type == 3){
						SharedPreferences sp_falimy = getSharedPreferences("user_falimy_detail_info", MODE_PRIVATE);
						SharedPreferences.Editor edit_falimy = sp_falimy.edit();
						edit_falimy.putString("user_call_1", call_second_text);
						edit_falimy.putString("user_falimy_1", edit_falimy_name_text);
						edit_falimy.putString("user_falimy_phone_1", edit_falimy_phone_text);
						edit_falimy.commit();
						
						sp.edit().putString("flag", "1").commit();
					}else if(type == 4){
						SharedPreferences sp_falimy = getSharedPreferences("user_falimy_detail_info", MODE_PRIVATE);
						SharedPreferences.Editor edit_falimy = sp_falimy.edit();
						edit_falimy.putString("user_call_2", call_second_text);
						edit_falimy.putString("user_falimy_2", edit_falimy_name_text);
						edit_falimy.putString("user_falimy_phone_2", edit_falimy_phone_text);
						edit_falimy.commit();
						
						sp.edit().putString("flag", "1").commit();
					}
				}
			}
			// Same validation for the phone mode: an invalid number shows phone_prompt and keeps
			// the screen open, and a valid number is stored only if it changed.
			if(choosed_text != null && !"".equals(choosed_text) && type == 5){
				
				if(!checkMobileNumber(choosed_text)){
					phone_prompt.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
				
				if(!choosed_text.equals(sp.getString("user_phone", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_phone", choosed_text).commit();
				}
			}
			if(choosed_text != null && !"".equals(choosed_text) && type == 6){
				if(!choosed_text.equals(sp.getString("user_qq", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_qq", choosed_text).commit();
				}
			}
			if(choosed_text != null && !"".equals(choosed_text) && type == 7){
				if(!choosed_text.equals(sp.getString("user_weibo", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_weibo", choosed_text).commit();
				}
			}
			if(choosed_text != null && !"".equals(choosed_text) && type == 8){
				if(!choosed_text.equals(sp.getString("user_wechat", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_wechat", choosed_text).commit();
				}
			}
			if(choosed_text != null && !"".equals(choosed_text) && type == 9){
				Log.e("user_birthday", "user_birthday : "+choosed_text);
				if(!choosed_text.equals(sp.getString("user_birthday", null))){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("user_birthday", choosed_text).commit();
				}
			}
			// Unlike the other modes, the class mode sets "flag" without comparing to the old
			// value. It stores grade text plus class text, so the second grade with the third
			// class gives "初二三班"; the school type itself is not stored.
			if(spin_type != null && spin_type.getSelectedItem().toString()!=null
					&& !"".equals(spin_type.getSelectedItem().toString()) && type == 10){
					sp.edit().putString("flag", "1").commit();
					sp.edit().putString("class", spin_grade.getSelectedItem().toString()
								+spin_class.getSelectedItem().toString()).commit();
			}
			// Every save path that reaches here closes the keyboard and ends the activity; the
			// branches that break earlier skip this.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			finish();
			
			break;
		}
	}
	/**
	 * Resets the five preset checkmarks to GONE before one is shown again.
	 */
	private void hiddenallchoose(){
		choose_call_1_img.setVisibility(View.GONE);
		choose_call_2_img.setVisibility(View.GONE);
		choose_call_3_img.setVisibility(View.GONE);
		choose_call_4_img.setVisibility(View.GONE);
		choose_call_5_img.setVisibility(View.GONE);
	}
	/**
	 * 处理编辑名字
	 */
	private void handleEditName() {
		// Wires the name field to the shared pattern: the clear button goes to onClick, and the
		// watcher keeps choosed_text and the button's visibility in step.
		edit_name_clear_btn.setOnClickListener(this);
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				choosed_text = s.toString();
				if (!"".equals(s.toString())) {
					edit_name_clear_btn.setVisibility(View.VISIBLE);
				} else {
					edit_name_clear_btn.setVisibility(View.GONE);
				}
			}@Override public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}@Override
					public void afterTextChanged(Editable s) {}});
	}
	/**
	 * 处理编辑性别
	 */
	private void handleChooseSex() {
		male_choosed.setOnClickListener(this);
		famale_choosed.setOnClickListener(this);
		// Pre-marks the stored choice: "1" marks male, any other stored value marks female, and a
		// missing value leaves the layout's default. choosed_text is not set here.
		String sex = sp.getString("user_sex", null);
		if (sex != null) {
			if ("1".equals(sex)) {
				male_choosed_img.setVisibility(View.VISIBLE);
				famale_choosed_img.setVisibility(View.INVISIBLE);
			} else {
				male_choosed_img.setVisibility(View.INVISIBLE);
				famale_choosed_img.setVisibility(View.VISIBLE);
			}
		}
	}
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	/**
	 * Parses with the pattern "yyyy-MM-dd" and throws ParseException when the text does not match;
	 * the caller catches it.
	 */
	public Date parseDate(String s) throws ParseException {
		 SimpleDateFormat format;

	        format = new SimpleDateFormat("yyyy-MM-dd");
	        // This logging line parses the string a second time, so a bad input throws here,
	        // before the return.
	        System.out.println("format.parse(s)--------"+format.parse(s));
	        return format.parse(s);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always finishes with a slide animation, even on the family picker
		// page, unlike the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			NotifyActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 匹配手机号码
	 * @param mobiles
	 * @return true有，false无
	 */
	public boolean checkMobileNumber(String mobiles) {      
		// Requires exactly 11 digits with nothing before or after: 13 followed by any digit, 15
		// followed by any digit except 4, or 180 or 185 to 189, then eight more digits. For
		// example, "13812345678" matches and "1381234567" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");        
		Matcher m = p.matcher(mobiles);        
		return m.matches(); 
	}
	
	
}
