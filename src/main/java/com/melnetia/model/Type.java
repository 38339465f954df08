/*
 * Immutable record of one series picture: its id, series, thumbnail path and title, set once in
 * the constructor and only read afterwards.
 */
package com.melnetia.model;

/**
 * 车系图片：图片id、车系、图片路径、标题
 */
public class Type {
	private String id;
	private String series;
	private String thumb;
	private String title;

	public Type(String id, String series, String thumb, String title) {
		this.id = id;
		this.series = series;
		this.thumb = thumb;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getSeries() {
		return series;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}
}
