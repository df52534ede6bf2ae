/*
 * Plain data holder with one string field per attribute and a getter and setter for each. The
 * exceptions are category_id, subject and location, which can be set but not read back through
 * this class. Every value stays a string, including price, status, is_apply and is_collect, so no
 * parsing or checking happens here.
 */
package com.peldarex.yourthreportersassociation.model;

/**
 * One news item, interview or event as the lists and the local cache hold it. For interviews and
 * events Created_at holds the cut-off time.
 */
public class NewsInfo {
	/**
	 * Every field starts as null and stays null until its setter runs.
	 */
	private String id;
	private String title;
	private String summary;
	private String thumbnails;
	private String created_at;
	private String url;
	private String img_name;
	/**
	 * These three have setters only, so whatever is stored in them cannot be read through this
	 * class.
	 */
	private String category_id;
	private String subject;
	private String location;
	private String status;
	private String date;
	private String is_apply;
	private String is_collect;
	/**
	 * Kept as the text it was set with, so no rounding or currency handling takes place.
	 */
	private String price;
	private String current_state;
	private String event_pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIs_apply() {
		return is_apply;
	}

	public void setIs_apply(String is_apply) {
		this.is_apply = is_apply;
	}

	/**
	 * The capital C differs from the field name is_collect, so callers use getIs_Collect and
	 * setIs_Collect.
	 */
	public String getIs_Collect() {
		return is_collect;
	}

	public void setIs_Collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrent_state() {
		return current_state;
	}

	public void setCurrent_state(String current_state) {
		this.current_state = current_state;
	}

	public String getEvent_pic() {
		return event_pic;
	}

	public void setEvent_pic(String event_pic) {
		this.event_pic = event_pic;
	}
}
