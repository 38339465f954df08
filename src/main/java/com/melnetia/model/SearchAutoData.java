/*
 * Immutable holder for the text of one search-history entry.
 */
package com.melnetia.model;

/**
 * 搜索历史的一条记录
 */
public class SearchAutoData {
	private String content;

	public SearchAutoData(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
