/*
 * Keeps a local SQLite cache, in one private database file, of news items, category names, scroll
 * images and text, notices, pushed notices, activities, interviews, the user's own activities and
 * interviews, collected items and journal issues. Each save, read or update method first runs the
 * matching CREATE TABLE IF NOT EXISTS helper, so it works on a fresh database or on a table that
 * was just dropped. The delete methods drop a whole table rather than removing rows, and the next
 * access to that table recreates it empty. Reads walk a cursor into HashMaps or NewsInfo objects
 * and close it before returning.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peldarex.yourthreportersassociation.model.NewsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance holds one open database handle from construction until close(). Every method goes
 * through that handle, so none may be called after close().
 */
public class DataHelper {
	Context context;
	private SQLiteDatabase db;
	public DataHelper(Context context) {
		this.context = context;
		// openOrCreateDatabase opens the file if it exists and creates it otherwise. MODE_PRIVATE
		// limits it to this app. No table exists until one of the creat helpers runs.
		db = context.openOrCreateDatabase("info_cache", Context.MODE_PRIVATE,
				null);

	}

	/**
	 * id is the primary key, so a second saveInfo with an id already stored makes execSQL throw
	 * instead of adding a row.
	 */
	private void creatInfo() {
		String sql = "CREATE table IF NOT EXISTS info "
				+ "(id TEXT  PRIMARY KEY,"
				+ "title TEXT,"
				+ "summary TEXT,"
				+ "thumbnails TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "img_name TEXT,"
				+ "category_id TEXT)";

		db.execSQL(sql);
	}
	/**
	 * _id autoincrements, so rows come back in insertion order and the same image can be stored
	 * more than once.
	 */
	private void creatScrollImg() {
		String sql = "CREATE table IF NOT EXISTS scrollimg "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "img_full TEXT,"
				+ "img TEXT,"
				+ "url TEXT)";
		db.execSQL(sql);
	}
	/**
	 * There is no key here, so saveNotice can store the same id many times. saveCollect looks
	 * notices up by content_id, not by id.
	 */
	private void creatNotice() {
		String sql = "CREATE table IF NOT EXISTS notice "
				+ "(id TEXT ,"
				+ "content_id TEXT,"
				+ "title TEXT,"
				+ "subject TEXT,"
				+ "location TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "date TEXT,"
				+ "status TEXT,"
				+ "is_apply TEXT,"
				+ "content Text,"
				+ "price Text,"
				+ "current_state Text,"
				+ "event_pic Text,"
				+ "type Text,"
				+ "isread Text,"
				+ "send_time TEXT)";
		db.execSQL(sql);
	}
	/**
	 * SQLite fills _id in itself because saveNoticePush never supplies it. The id column has no
	 * declared type and holds the int passed in.
	 */
	private void creatNoticepush() {
		String sql = "CREATE table IF NOT EXISTS noticepush "
				+ "(_id INTEGER PRIMARY KEY,"
				+ "id,"
				+ "title TEXT,"
				+ "message TEXT,"
				+ "extra TEXT,"
				+ "status TEXT)";

		db.execSQL(sql);
	}


	/**
	 * id is the primary key, so saving a category id that is already present throws.
	 */
	private void creatCategory_id() {
		String sql = "CREATE table IF NOT EXISTS category_id "
				+ "(id TEXT PRIMARY KEY,"
				+ "name TEXT"
				+ ")";
		db.execSQL(sql);
	}
	/**
	 * interview, activity, myinterview, myactivity and collect share these thirteen columns in
	 * this order. saveCollect copies activity and interview rows into collect with select *, so a
	 * column added to one of these tables has to be added to all of them at the same position.
	 */
	private void creatInterview() {
		String sql = "CREATE table IF NOT EXISTS interview "
				+ "(id TEXT ,"
				+ "title TEXT,"
				+ "subject TEXT,"
				+ "location TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "date TEXT,"
				+ "status TEXT,"
				+ "is_apply TEXT,"
				+ "collect Text,"
				+ "price Text,"
				+ "current_state Text,"
				+ "event_pic Text)";
		db.execSQL(sql);
	}
	/**
	 * Same column layout as interview. saveCollect's union relies on that.
	 */
	private void creatActivity() {
		String sql = "CREATE table IF NOT EXISTS activity "
				+ "(id TEXT ,"
				+ "title TEXT,"
				+ "subject TEXT,"
				+ "location TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "date TEXT,"
				+ "status TEXT,"
				+ "is_apply TEXT,"
				+ "collect Text,"
				+ "price Text,"
				+ "current_state Text,"
				+ "event_pic Text)";
		db.execSQL(sql);
	}
	
	private void creatMyInerview() {
		String sql = "CREATE table IF NOT EXISTS myinterview "
				+ "(id TEXT ,"
				+ "title TEXT,"
				+ "subject TEXT,"
				+ "location TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "date TEXT,"
				+ "status TEXT,"
				+ "is_apply TEXT,"
				+ "collect Text,"
				+ "price Text,"
				+ "current_state Text,"
				+ "event_pic Text)";
		db.execSQL(sql);
	}

	private void creatMyActivity() {
		String sql = "CREATE table IF NOT EXISTS myactivity "
				+ "(id TEXT ,"
				+ "title TEXT,"
				+ "subject TEXT,"
				+ "location TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "date TEXT,"
				+ "status TEXT,"
				+ "is_apply TEXT,"
				+ "collect Text,"
				+ "price Text,"
				+ "current_state Text,"
				+ "event_pic Text)";
		db.execSQL(sql);
	}

	/**
	 * Each row holds one piece of text; getScrollText joins them all.
	 */
	private void creatScrollText() {
		String sql = "CREATE table IF NOT EXISTS scroll_text "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "scroll_text TEXT"
				+ ")";
		db.execSQL(sql);
	}
	/**
	 * No key, so collecting the same id twice gives two rows. deleteCollect removes every row with
	 * that id.
	 */
	private void creatCollect() {
		String sql = "CREATE table IF NOT EXISTS collect "
				+ "(id TEXT,"
				+ "title TEXT,"
				+ "subject TEXT,"
				+ "location TEXT,"
				+ "created_at TEXT,"
				+ "url TEXT,"
				+ "date TEXT,"
				+ "status TEXT,"
				+ "is_apply TEXT,"
				+ "collect Text,"
				+ "price Text,"
				+ "current_state Text,"
				+ "event_pic Text)";
		db.execSQL(sql);
	}
	/**
	 * periodical_id is the key, so a repeated issue throws. getJournal selects rows by difference.
	 */
	private void creatJournal() {
		String sql = "CREATE table IF NOT EXISTS journal "
				+ "(periodical_id TEXT PRIMARY KEY,"
				+ "periodical_number TEXT,"
				+ "periodical_pic_src TEXT,"
				+ "periodical_url TEXT,"
				+ "create_time TEXT,"
				+ "difference Text)";

		db.execSQL(sql);
	}
	public void saveJournal(String periodical_id,String periodical_number,String periodical_pic_src,String periodical_url,String create_time,String difference) {
		creatJournal();
		// Values are bound as parameters, so quotes in the strings need no escaping.
		db.execSQL("insert into journal (periodical_id, periodical_number, periodical_pic_src,periodical_url,create_time,difference ) values (?,?,?,?,?,?)", new Object[] {periodical_id,periodical_number,periodical_pic_src,periodical_url,create_time,difference });
	}
	public void saveInfo(String id, String title,String summary,String thumbnails,
			String created_at,String url,String img_name,String category_id) {
		// The table is created lazily here, so saving works even right after deleteInfo dropped
		// it.
		creatInfo();
		String sql = "insert into info"
				+ " (id,title,summary,thumbnails,created_at,url,img_name,category_id)"
				+ " values" + "(?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] {id,title,summary,thumbnails,created_at,url,img_name,category_id });
	}
	public void saveScrollImg(String img_full, String img,String url) {
		creatScrollImg();
		String sql = "insert into scrollimg"
				+ " (img_full,img,url)"
				+ " values" + "(?,?,?)";
		db.execSQL(sql, new Object[] {img_full,img,url });
	}
	public void saveNotice(String id, String content_id,String title,String subject,
			String location,String created_at,
			String url,String date,String status,String is_apply,String content,String price,
			String current_state,String event_pic,String type,String isread,String send_time) {
		creatNotice();
		String sql = "insert into notice"
				+ " (id,content_id,title,subject,location,created_at,url,date,status,is_apply,content,price,current_state,event_pic,type,isread,send_time)"
				+ " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] {id,content_id,title,subject,location,created_at,url,date,status,is_apply,content,price,current_state,event_pic,type,isread,send_time });
	}
	/**
	 * id and status are bound as numbers. getNoticeStatusCount later counts rows whose status is
	 * 1.
	 */
	public void saveNoticePush(int id,String title,String message,String extra,int status) {
		creatNoticepush();
		String sql = "insert into noticepush"
				+ " (id,title,message,extra,status)"
				+ " values" + "(?,?,?,?,?)";
		db.execSQL(sql, new Object[] {id,title,message,extra,status });
	}
	public void saveActivity(String id, String title,String subject,String location,
			String created_at,String url,String date,String status,String is_apply,String price,
			String current_state,String event_pic) {
		creatActivity();
		String sql = "insert into activity"
				+ " (id,title,subject,location,created_at,url,date,status,is_apply,collect,price,current_state,event_pic)"
				+ " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// The collect column gets the constant 2 for every activity. Once a row is copied into
		// collect, that value tells it apart from an interview, which gets 1.
		db.execSQL(sql, new Object[] {id,title,subject,location,created_at,url,date,status,is_apply,2,price,current_state,event_pic });
	}

	public void saveInterview(String id, String title,String subject,String location,
			String created_at,String url,String date,String status,String is_apply,String price,
			String current_state,String event_pic) {
		creatInterview();
		String sql = "insert into interview"
				+ " (id,title,subject,location,created_at,url,date,status,is_apply,collect,price,current_state,event_pic)"
				+ " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// The collect column gets the constant 1, the counterpart of the 2 stored by saveActivity.
		db.execSQL(sql, new Object[] {id,title,subject,location,created_at,url,date,status,is_apply,1,price,current_state,event_pic });
	}

	public void saveNewsType(String id, String name) {
		creatCategory_id();
		String sql = "insert into category_id"
				+ " (id,name)"
				+ " values" + "(?,?)";
		db.execSQL(sql, new Object[] { id,name});
	}
	public void saveScrollText(String scroll_text) {
		creatScrollText();
		String sql = "insert into scroll_text"
				+ " (scroll_text)"
				+ " values" + "(?)";
		db.execSQL(sql, new Object[] { scroll_text});
	}
	/**
	 * type 1 writes to myinterview with collect 1, type 2 writes to myactivity with collect 2. Any
	 * other type writes nothing.
	 */
	public void saveMyInterviewActivity(String id, String title,String subject,String location,
			String created_at,String url,String date,String status,String is_apply,int type,String price,
			String current_state,String event_pic) {
		if (type == 1) {
			creatMyInerview();
			String sql = "insert into myinterview"
					+ " (id,title,subject,location,created_at,url,date,status,is_apply,collect,price,current_state,event_pic)"
					+ " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] {id,title,subject,location,created_at,url,date,status,is_apply,1,price,current_state,event_pic });
		}
		if (type == 2) {
			creatMyActivity();
			String sql = "insert into myactivity"
					+ " (id,title,subject,location,created_at,url,date,status,is_apply,collect,price,current_state,event_pic)"
					+ " values" + "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] {id,title,subject,location,created_at,url,date,status,is_apply,2,price,current_state,event_pic });
		}
	}

	public void saveCollect(String id) {
		// All four tables are created first, so both queries below run on a fresh database,
		// whatever has been saved so far.
		creatCollect();
		creatNotice();
		creatActivity();
		creatInterview();
		System.out.println("---saveCollect---id-----"+id);
		// This cursor serves only to count matching notices, which picks the branch below. The
		// loop just prints a column index.
		Cursor c = db.rawQuery("SELECT * from notice where content_id = ?", new String[] { id });
		System.out.println("c.getColumnCount()-------------"+c.getCount());
		while (c.moveToNext()) {
			System.out.println("c-------------"+c.getColumnIndex("id"));
		}
		// not a notice: copy the row from the activity/interview tables instead
		if (c.getCount() == 0) {
			// The id filter applies to the union of activity and interview rows. UNION drops only
			// rows equal in every column, so an id present in both tables is copied twice, once
			// with collect 2 and once with collect 1. An id found in neither table inserts
			// nothing.
			String sql = "insert into collect select * from (select * from activity union select * from interview) where id = ?";
			db.execSQL(sql, new Object[] { id });
		} else {
			// notice has more columns than collect, so thirteen are named in collect's order. The
			// notice's type value lands in collect's collect column, and the notice's id, not its
			// content_id, becomes the collected row's id.
			String sql = "insert into collect select id,title,subject,location,created_at,url,date,status,is_apply,type,price,current_state,event_pic from notice where content_id = ?";
			db.execSQL(sql, new Object[] { id });
		}
		c.close();
	}

	public void deleteCollect(String id) {
		creatCollect();
		// Removes every row with this id, including duplicates left by repeated saveCollect calls.
		String sql = "delete from  collect where id = ?";
		db.execSQL(sql, new Object[] { id });
	}
	/**
	 * type 2 drops myactivity and type 1 drops myinterview. getMyActivity and getMyInterview then
	 * recreate them empty.
	 */
	public void deleteMyInterviewActivity(int type) {

		if (type == 2) {
			String sql1 = "drop table IF EXISTS myactivity";
			db.execSQL(sql1, new Object[] {  });
		}
		if(type == 1){
			String sql = "drop table IF EXISTS myinterview";
			db.execSQL(sql, new Object[] {  });
		}
	}
	public void deleteMyNotice() {

		// Dropping removes the table and all its rows. The next saveNotice or saveCollect
		// recreates it empty.
		String sql = "drop table IF EXISTS notice";
		db.execSQL(sql, new Object[] {  });

	}
	public void deleteJournal() {

		// The next saveJournal or getJournal recreates the table, so a full reload can follow this
		// call.
		String sql = "drop table IF EXISTS journal";
		db.execSQL(sql, new Object[] {  });

	}
	public void deleteMyNoticepush() {

		String sql = "drop table IF EXISTS noticepush";
		db.execSQL(sql, new Object[] {  });

	}
	public void deleteActivity() {

		// Rows already copied into collect are not touched by this drop.
		String sql = "drop table IF EXISTS activity";
		db.execSQL(sql, new Object[] {  });
	}
	public void deleteNewsType() {

		String sql = "drop table IF EXISTS category_id";
		db.execSQL(sql, new Object[] {  });
	}
	public void deleteInterview() {

		String sql = "drop table IF EXISTS interview";
		db.execSQL(sql, new Object[] {  });
	}
	public void deleteInfo() {

		// The next saveInfo or getInfo recreates an empty info table.
		String sql = "drop table IF EXISTS info";
		db.execSQL(sql, new Object[] {  });
	}
	public void deleteScrollImg() {
		String sql = "drop table IF EXISTS scrollimg";
		db.execSQL(sql, new Object[] {  });
	}
	public void deleteScrollText() {
		String sql = "drop table IF EXISTS scroll_text";
		db.execSQL(sql, new Object[] {  });
	}

	/**
	 * Returns one map per row with keys img, url and img_full, in storage order. The list is empty
	 * when no image is cached.
	 */
	public List<HashMap<String, String>> getScrollImg() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		creatScrollImg();
		Cursor c = db
				.rawQuery(
						"SELECT * from scrollimg ",
						null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("img", c.getString(c
					.getColumnIndex("img")));
			map.put("url", c.getString(c
					.getColumnIndex("url")));
			map.put("img_full", c.getString(c
					.getColumnIndex("img_full")));
			list.add(map);
		}
		c.close();
		return list;
	}
	/**
	 * Each stored text is prefixed with three spaces and appended. Rows "a" and "b" give "   a
	 * b". An empty table gives "".
	 */
	public String getScrollText() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		creatScrollText();
		Cursor c = db
				.rawQuery(
						"SELECT * from scroll_text ",
						null);
		String scroll_text = "";
		while (c.moveToNext()) {
			scroll_text += "   " + c.getString(c
					.getColumnIndex("scroll_text"));
		}
		c.close();
		return scroll_text;
	}
	
	/**
	 * Each map holds a category's id and name. The list is logged before it is returned.
	 */
	public List<HashMap<String, String>> getNewsType() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		creatCategory_id();
		Cursor c = db
				.rawQuery(
						"SELECT * from category_id  ",
						null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(c
					.getColumnIndex("id")));
			map.put("name", c.getString(c
					.getColumnIndex("name")));
			list.add(map);
		}
		Log.e("mList", list.toString());
		c.close();
		return list;
	}


	/**
	 * Updates the activity row and any copy of it in collect, so both views show the same apply
	 * state. current_state is reset to 0 in both.
	 */
	public void updateActivity(String is_apply,String id) {
		creatActivity();
		String sql = "update  activity SET is_apply = ? ,  current_state = 0  WHERE id = ?";
		db.execSQL(sql, new Object[] { is_apply, id });
		creatCollect();
		String sql2 = "update  collect SET is_apply = ?,  current_state = 0   WHERE id = ?";
		db.execSQL(sql2, new Object[] { is_apply, id });
	}

	/**
	 * Touches only collect. The source activity or interview row keeps its old is_apply.
	 */
	public void updateMyCollectActivity(String is_apply,String id) {
		creatCollect();
		String sql = "update  collect SET is_apply = ? WHERE id = ?";
		db.execSQL(sql, new Object[] { is_apply,id });
		
	}
	/**
	 * Changes only the activity table. Copies already in collect keep their old collect value.
	 */
	public void updateActivityCollect(String collect,String id) {
		creatActivity();
		String sql = "update  activity SET collect = ? WHERE id = ?";
		db.execSQL(sql, new Object[] { collect,id });

	}

	/**
	 * Mirrors updateActivity for interviews: the source row and its collected copy both get the
	 * new is_apply and current_state 0.
	 */
	public void updateInterview(String is_apply,String id) {
		creatInterview();
		String sql = "update  interview SET is_apply = ? ,  current_state = 0 WHERE id = ?";
		db.execSQL(sql, new Object[] { is_apply,id });
		creatCollect();
		String sql2 = "update  collect SET is_apply = ?,  current_state = 0  WHERE id = ?";
		db.execSQL(sql2, new Object[] {is_apply,id });
	}
	/**
	 * If several rows share the id, the last one read wins. With no match the result is null.
	 */
	public String getInterviewIsapply(String id) {
		creatInterview();
		Cursor c = db
				.rawQuery(
						"SELECT is_apply from interview where id = ?",
						new String[] { id });
		String is_apply = null;
		while (c.moveToNext()) {
			is_apply = c.getString(c
					.getColumnIndex("is_apply"));
		}
		c.close();
		return is_apply;
	}
	/**
	 * Returns "1" when at least one collected row has this id and "0" otherwise. Two duplicate
	 * rows still give "1".
	 */
	public String getCollect(String id) {
		creatCollect();
		Cursor c = db
				.rawQuery(
						"SELECT collect from collect where id = ?",
						new String[] { id });
		int i = 0;
		while (c.moveToNext()) {
			i++;
		}
		c.close();
		return i > 0 ? "1" : "0";
	}
	
	/**
	 * Same as getInterviewIsapply on the activity table: the last matching row wins, and no match
	 * gives null.
	 */
	public String getActivityIsapply(String id) {
		creatActivity();
		Cursor c = db
				.rawQuery(
						"SELECT is_apply from activity where id = ?",
						new String[] { id });
		String is_apply = null;
		while (c.moveToNext()) {
			is_apply = c.getString(c
					.getColumnIndex("is_apply"));
		}
		c.close();
		return is_apply;
	}

	/**
	 * type -1 returns every activity. Any other value is compared with the TEXT status column.
	 * SQLite applies text affinity to the literal, so getActivity(1) matches rows whose status is
	 * "1".
	 */
	public List<NewsInfo> getActivity(int type) {
		List<NewsInfo> mList = new ArrayList<NewsInfo>();
		creatActivity();
		Cursor c;
		if (type == -1) {
			c = db
					.rawQuery(
							"SELECT * from activity ",
							null);
		} else {
			c = db
					.rawQuery(
							"SELECT * from activity where status = " + type,
							null);
		}
		int i = 0;
		while (c.moveToNext()) {
			NewsInfo ni = new NewsInfo();
			ni.setId(c.getString(c
					.getColumnIndex("id")));
			ni.setTitle(c.getString(c
					.getColumnIndex("title")));
			ni.setSubject(c.getString(c
					.getColumnIndex("subject")));
			ni.setLocation(c.getString(c
					.getColumnIndex("location")));
			ni.setCreated_at(c.getString(c
					.getColumnIndex("created_at")));
			ni.setUrl(c.getString(c
					.getColumnIndex("url")));
			ni.setStatus(c.getString(c
					.getColumnIndex("status")));
			ni.setDate(c.getString(c
					.getColumnIndex("date")));
			ni.setIs_apply(c.getString(c
					.getColumnIndex("is_apply")));
			ni.setPrice(c.getString(c
					.getColumnIndex("price")));
			ni.setCurrent_state(c.getString(c.getColumnIndex("current_state")));
			ni.setEvent_pic(c.getString(c.getColumnIndex("event_pic")));
			mList.add(ni);
			i++;
		}
		c.close();
		return mList;
	}

	/**
	 * Same filter rule as getActivity: -1 returns all rows, and any other value matches that
	 * status.
	 */
	public List<NewsInfo> getInterview(int type) {
		List<NewsInfo> mList = new ArrayList<NewsInfo>();
		creatInterview();
		Cursor c;
		if(type == -1){
			c = db
					.rawQuery(
							"SELECT * from interview ",
							null);
		}else{
			c = db.rawQuery("SELECT * from interview where status = "+type, null);
		}
		while (c.moveToNext()) {
			NewsInfo ni = new NewsInfo();
			ni.setId(c.getString(c
					.getColumnIndex("id")));
			ni.setTitle(c.getString(c
					.getColumnIndex("title")));
			ni.setSubject(c.getString(c
					.getColumnIndex("subject")));
			ni.setLocation(c.getString(c
					.getColumnIndex("location")));
			ni.setCreated_at(c.getString(c
					.getColumnIndex("created_at")));
			ni.setUrl(c.getString(c
					.getColumnIndex("url")));
			ni.setStatus(c.getString(c
					.getColumnIndex("status")));
			ni.setDate(c.getString(c
					.getColumnIndex("date")));
			ni.setIs_apply(c.getString(c
					.getColumnIndex("is_apply")));
			ni.setPrice(c.getString(c
					.getColumnIndex("price")));
			ni.setCurrent_state(c.getString(c.getColumnIndex("current_state")));
			ni.setEvent_pic(c.getString(c.getColumnIndex("event_pic")));
			mList.add(ni);
		}
		c.close();
		return mList;
	}

	/**
	 * Unlike getActivity, this also fills the collect flag, read from the collect column written
	 * by saveMyInterviewActivity.
	 */
	public List<NewsInfo> getMyActivity(int status) {
		List<NewsInfo> mList = new ArrayList<NewsInfo>();
		creatMyActivity();
		Cursor c;
		if (status == -1) {
			c = db.rawQuery("SELECT * from myactivity ", null);
		} else {
			c = db.rawQuery("SELECT * from myactivity where status = "
					+ status, null);
		}
		while (c.moveToNext()) {
			NewsInfo ni = new NewsInfo();
			ni.setId(c.getString(c.getColumnIndex("id")));
			ni.setTitle(c.getString(c.getColumnIndex("title")));
			ni.setSubject(c.getString(c.getColumnIndex("subject")));
			ni.setLocation(c.getString(c.getColumnIndex("location")));
			ni.setCreated_at(c.getString(c.getColumnIndex("created_at")));
			ni.setUrl(c.getString(c.getColumnIndex("url")));
			ni.setStatus(c.getString(c.getColumnIndex("status")));
			ni.setDate(c.getString(c.getColumnIndex("date")));
			ni.setIs_apply(c.getString(c.getColumnIndex("is_apply")));
			ni.setIs_Collect(c.getString(c.getColumnIndex("collect")));
			ni.setPrice(c.getString(c.getColumnIndex("price")));
			ni.setCurrent_state(c.getString(c.getColumnIndex("current_state")));
			ni.setEvent_pic(c.getString(c.getColumnIndex("event_pic")));
			mList.add(ni);
		}
		c.close();
		return mList;
	}

	/**
	 * Same as getMyActivity, reading myinterview rows, whose collect value is 1.
	 */
	public List<NewsInfo> getMyInterview(int status) {
		List<NewsInfo> mList = new ArrayList<NewsInfo>();
		creatMyInerview();
		Cursor c;
		if (status == -1) {
			c = db.rawQuery("SELECT * from myinterview ", null);
		} else {
			c = db.rawQuery("SELECT * from myinterview where status = " + status, null);
		}
		while (c.moveToNext()) {
			NewsInfo ni = new NewsInfo();
			ni.setId(c.getString(c.getColumnIndex("id")));
			ni.setTitle(c.getString(c.getColumnIndex("title")));
			ni.setSubject(c.getString(c.getColumnIndex("subject")));
			ni.setLocation(c.getString(c.getColumnIndex("location")));
			ni.setCreated_at(c.getString(c.getColumnIndex("created_at")));
			ni.setUrl(c.getString(c.getColumnIndex("url")));
			ni.setStatus(c.getString(c.getColumnIndex("status")));
			ni.setDate(c.getString(c.getColumnIndex("date")));
			ni.setIs_apply(c.getString(c.getColumnIndex("is_apply")));
			ni.setIs_Collect(c.getString(c.getColumnIndex("collect")));
			ni.setPrice(c.getString(c.getColumnIndex("price")));
			ni.setCurrent_state(c.getString(c.getColumnIndex("current_state")));
			ni.setEvent_pic(c.getString(c.getColumnIndex("event_pic")));
			mList.add(ni);
		}
		c.close();
		return mList;
	}
	/**
	 * Reads collected copies with the same -1 rule. The collect column holds 1, 2 or a notice's
	 * type, depending on where the row was copied from.
	 */
	public List<NewsInfo> getMyCollect(int status) {
		List<NewsInfo> mList = new ArrayList<NewsInfo>();
		creatCollect();
		Cursor c;
		if (status == -1) {
			c = db.rawQuery("SELECT * from collect ", null);
		} else {
			c = db.rawQuery("SELECT * from collect where status = " + status, null);
		}
		while (c.moveToNext()) {
			NewsInfo ni = new NewsInfo();
			ni.setId(c.getString(c.getColumnIndex("id")));
			ni.setTitle(c.getString(c.getColumnIndex("title")));
			ni.setSubject(c.getString(c.getColumnIndex("subject")));
			ni.setLocation(c.getString(c.getColumnIndex("location")));
			ni.setCreated_at(c.getString(c.getColumnIndex("created_at")));
			ni.setUrl(c.getString(c.getColumnIndex("url")));
			ni.setStatus(c.getString(c.getColumnIndex("status")));
			ni.setDate(c.getString(c.getColumnIndex("date")));
			ni.setIs_apply(c.getString(c.getColumnIndex("is_apply")));
			ni.setIs_Collect(c.getString(c.getColumnIndex("collect")));
			ni.setPrice(c.getString(c.getColumnIndex("price")));
			ni.setCurrent_state(c.getString(c.getColumnIndex("current_state")));
			mList.add(ni);
		}
		c.close();
		return mList;
	}
	public List<HashMap<String, String>> getJournal(String difference) {
		creatJournal();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = db.rawQuery("select * from journal where difference = ?", new String[] { difference });
		// The row count is read before the loop because the padding below depends on it.
		int count = c.getCount();
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("periodical_id", c.getString(c.getColumnIndex("periodical_id")));
			map.put("periodical_number", c.getString(c.getColumnIndex("periodical_number")));
			map.put("periodical_pic_src", c.getString(c.getColumnIndex("periodical_pic_src")));
			map.put("periodical_url", c.getString(c.getColumnIndex("periodical_url")));
			map.put("create_time", c.getString(c.getColumnIndex("create_time")));
			list.add(map);
		}
		c.close();
		// pad the list with empty entries up to 12
		for (int i = 0; i < 12-count; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			list.add(map);
		}
		return list;
	}

	/**
	 * Returns one page of up to 10 news items for a category, taking the newest first by id.
	 */
	public List<NewsInfo> getInfo(String category_id,int count) {
		List<NewsInfo> mList = new ArrayList<NewsInfo>();
		// No category is chosen before the categories are loaded: there is nothing to list yet.
		if (category_id == null) {
			return mList;
		}
		creatInfo();
		Cursor c = db
				.rawQuery(
						"SELECT * from (SELECT * from info where category_id = ? order by id desc) as a LIMIT " + count + ",10",
						new String[] { category_id });
		while (c.moveToNext()) {
			NewsInfo ni = new NewsInfo();
			ni.setId(c.getString(c
					.getColumnIndex("id")));
			ni.setTitle(c.getString(c
					.getColumnIndex("title")));
			ni.setSummary(c.getString(c
					.getColumnIndex("summary")));
			ni.setThumbnails(c.getString(c
					.getColumnIndex("thumbnails")));
			ni.setCreated_at(c.getString(c
					.getColumnIndex("created_at")));
			ni.setUrl(c.getString(c
					.getColumnIndex("url")));
			ni.setImg_name(c.getString(c
					.getColumnIndex("img_name")));
			mList.add(ni);
		}
		c.close();
		return mList;
	}
	/**
	 * The null check keeps a second call from touching a missing handle. The handle is not
	 * reopened afterwards.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Each key is set only when its table has rows. The value is the greatest id by text order.
	 * The first query, on category_id, is closed unread.
	 */
	public HashMap<String, String>  getAllId() {
		HashMap<String, String> map = new HashMap<String, String>();
		creatCategory_id();
		Cursor c = db.rawQuery("select * from (SELECT * from category_id order by id asc) limit 0,1 ", null);
		c.close();
		creatInfo();
		// Because id is TEXT, descending order compares strings, so "9" is taken over "10".
		c = db.rawQuery("select * from (SELECT * from info order by id desc) limit 0,1", null);
		while (c.moveToNext()) {
			String news_id = c.getString(c
					.getColumnIndex("id"));
			map.put("news_id", news_id);
			
		}
		c.close();
		creatActivity();
		// One row at most. An empty table leaves events_id out of the map instead of putting null.
		c = db.rawQuery("select * from (SELECT * from activity order by id desc) limit 0,1 ", null);
		while (c.moveToNext()) {
			String events_id = c.getString(c
					.getColumnIndex("id"));
			map.put("events_id", events_id);
			
		}
		c.close();
		creatInterview();
		c = db.rawQuery("select * from (SELECT * from interview  order by id desc) limit 0,1", null);
		while (c.moveToNext()) {
			String interview_id = c.getString(c
					.getColumnIndex("id"));
			map.put("interview_id", interview_id);
			
		}
		c.close();
		return map;
	}

	/**
	 * count(*) always yields one row, so count is 0 when no pushed notice has status 1 and the
	 * table exists but is empty.
	 */
	public int getNoticeStatusCount() {
		creatNoticepush();
		Cursor c = db
				.rawQuery(
						"SELECT count(*) as count from noticepush where status = 1",
						null);
		int count = 0;
		while (c.moveToNext()) {
			 count = c.getInt(c
					.getColumnIndex("count"));
		}
		c.close();
		return count;
	}
	/**
	 * type 1 reads interview and type 2 reads activity. Unlike getInterviewIsapply, this does not
	 * create the table first, so the table must already exist. The last matching row wins, and no
	 * match gives null.
	 */
	public String getStatus(int type,String id) {
		Cursor c = null;
		if (type == 1) {
			c = db
					.rawQuery(
							"SELECT is_apply from interview where id = ?",
							new String[] { id });
		}
		if (type == 2) {

			c = db
					.rawQuery(
							"SELECT is_apply from activity where id = ?",
							new String[] { id });
		}
		String status = null;
		while (c.moveToNext()) {
			status = c.getString(c
					.getColumnIndex("is_apply"));
		}
		c.close();
		Log.e("aaaaasssssss", String.valueOf(status));
		return status;
	}
	/**
	 * Same table choice as getStatus, reading current_state. updateActivity and updateInterview
	 * set this column to 0.
	 */
	public String getCurrent_state(int type,String id) {
		Cursor c = null;
		if (type == 1) {
			c = db
					.rawQuery(
							"SELECT current_state from interview where id = ?",
							new String[] { id });
		}
		if (type == 2) {

			c = db
					.rawQuery(
							"SELECT current_state from activity where id = ?",
							new String[] { id });
		}
		String status = null;
		while (c.moveToNext()) {
			status = c.getString(c
					.getColumnIndex("current_state"));
		}
		c.close();
		Log.e("aaaaassssssscc", String.valueOf(status));
		return status;
	}
}
