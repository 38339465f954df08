/*
 * Plain holder for one city row of the discount page's city list, with a getter and setter for
 * each string field and no validation.
 */
package com.melnetia.entity;

/**
 * 城市（优惠页的城市列表，app_yuhui_city_list 的一行）
 */
public class City {

	private String id;
	private String pid;
	private String name;
	private String ename;// 城市拼音
	/**
	 * order and hide are kept as strings exactly as set; nothing here converts them to numbers or
	 * flags.
	 */
	private String order;
	private String hide;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getHide() {
		return hide;
	}

	public void setHide(String hide) {
		this.hide = hide;
	}
}
