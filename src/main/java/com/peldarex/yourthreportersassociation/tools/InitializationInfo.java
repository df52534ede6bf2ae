/*
 * Parses JSON replies from the news server and writes their contents to local storage through
 * DataHelper. initializationNews replaces all stored categories and news with the lists in the
 * reply, while LoadData appends further news to what is already stored. Both return false only on
 * a JSONException, such as malformed text or a missing key. A status other than 1 returns true and
 * stores nothing.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.util.Log;

import com.peldarex.yourthreportersassociation.model.NewsInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializationInfo {
	Context context;
	/**
	 * A new DataHelper is created on every call and closed at the end of a successful status-1
	 * pass.
	 */
	DataHelper dh;
	public InitializationInfo(Context context){
		this.context = context;
	}
	public boolean initializationNews(String initializationNews){
		boolean is_ok = true;
		try {
			JSONObject jsonobject = new JSONObject(initializationNews);
			String status = jsonobject.getString("status");
			dh = new DataHelper(context);
			// Integer.valueOf throws NumberFormatException for a non-numeric status, and the
			// JSONException handler below does not catch it.
			if(Integer.valueOf(status)==1){
				JSONArray ja = new JSONArray(jsonobject.getString("resultsNewsCategory"));
				// Existing categories are deleted before inserting, so the stored set mirrors the
				// reply; news rows are cleared the same way below.
				dh.deleteNewsType();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonobject2 = ja.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", jsonobject2.getString("id"));
					map.put("name", jsonobject2.getString("name"));
					dh.saveNewsType(jsonobject2.getString("id"), jsonobject2.getString("name"));
				}
				
				JSONArray ja_detail = new JSONArray(jsonobject.getString("resultsNews"));
				dh.deleteInfo();
				for (int i = 0; i < ja_detail.length(); i++) {
					JSONObject jsonobject2 = ja_detail.getJSONObject(i);
					NewsInfo ni = new NewsInfo();
					ni.setId(jsonobject2.getString("id"));
					ni.setTitle(jsonobject2.getString("title"));
					ni.setSummary(jsonobject2.getString("summary"));
					ni.setThumbnails(jsonobject2.getString("thumbnails"));
					ni.setCreated_at(jsonobject2.getString("created_at"));
					ni.setCategory_id(jsonobject2.getString("category_id"));
					ni.setUrl(jsonobject2.getString("url"));
					String img_name = null;
					if(!"".equals(jsonobject2.getString("thumbnails"))&&jsonobject2.getString("thumbnails")!=null){
						// img_name is the last path segment of the thumbnail value: "x/y/a.jpg"
						// splits on "/" into three parts and yields "a.jpg". An empty thumbnails
						// value stores a null img_name.
						String str [] = jsonobject2.getString("thumbnails").split("/");
						int l = str.length;
						img_name = str[l-1];
					}
					dh.saveInfo(jsonobject2.getString("id"), jsonobject2.getString("title"), jsonobject2.getString("summary"), jsonobject2.getString("thumbnails"), jsonobject2.getString("created_at"), jsonobject2.getString("url"), img_name, jsonobject2.getString("category_id"));
				}
				dh.close();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A missing key or malformed entry stops the loop at that point; deletions and rows
			// already saved remain stored.
			is_ok = false;
		}
		return is_ok;
	}
	
	public boolean LoadData(String result) {
		Log.e("result---", String.valueOf(result));
		boolean is_ok = true;
		try {
			JSONObject jsonobject = new JSONObject(result);
			String status = jsonobject.getString("status");
			dh = new DataHelper(context);
			if(Integer.valueOf(status)==1){
				// Unlike initializationNews, nothing is deleted first, so these news rows are
				// added to the existing ones.
				JSONArray ja_detail = new JSONArray(jsonobject.getString("news"));
				for (int i = 0; i < ja_detail.length(); i++) {
					JSONObject jsonobject2 = ja_detail.getJSONObject(i);
					NewsInfo ni = new NewsInfo();
					ni.setId(jsonobject2.getString("id"));
					ni.setTitle(jsonobject2.getString("title"));
					ni.setSummary(jsonobject2.getString("summary"));
					ni.setThumbnails(jsonobject2.getString("thumbnails"));
					ni.setCreated_at(jsonobject2.getString("created_at"));
					ni.setCategory_id(jsonobject2.getString("category_id"));
					ni.setUrl(jsonobject2.getString("url"));
					String img_name = null;
					if(!"".equals(jsonobject2.getString("thumbnails"))&&jsonobject2.getString("thumbnails")!=null){
						String str [] = jsonobject2.getString("thumbnails").split("/");
						int l = str.length;
						img_name = str[l-1];
					}
					dh.saveInfo(jsonobject2.getString("id"), jsonobject2.getString("title"), jsonobject2.getString("summary"), jsonobject2.getString("thumbnails"), jsonobject2.getString("created_at"), jsonobject2.getString("url"), img_name, jsonobject2.getString("category_id"));
				}
				dh.close();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			is_ok = false;
		}
		return is_ok;
	}
}
