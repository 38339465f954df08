/*
 * Collects the base addresses from which requests and detail-page links are built, plus one static
 * field that any code may set at run time.
 */
package com.melnetia.application;

public class PathConfig {
	
	public static final String TESTURL ="http://www.app-host.example";
	public static final String HTTPURL ="http://www.app-host.example";
	// 点击精选大咖秀时打开的详情地址
	public static final String CASEURL ="http://www.app-host.example/?m=app&c=dakaxiu&a=dk_content&id=";
	/**
	 * Ends inside the query string, so callers append further "&c=...&a=..." pairs to it.
	 */
	public static final String NETURL = "http://www.app-host.example/?m=app";

	
	// 服务器接口地址
	static public final String SERVER_URL = "http://203.0.113.10/webSer/TicketOLWS.asmx";

	/**
	 * Neither final nor set here, so it holds null until some code assigns it.
	 */
	public static String CITY_SPELL;
	public static final String SERVER_PACE = "http://203.0.113.10/";
}
