/*
 * Fixed endpoint addresses: test and production hosts for the service and for images, plus two
 * notification endpoints differing only in the action parameter.
 */
package org.zalvador.satellite.data;

public class UrlData {

	/**
	 * As a compile-time constant, its value is inlined into classes that read it, so changing it
	 * requires recompiling them.
	 */
	public static final boolean TEST = false;

	public static final String URL_HOST_TEST = "http://10.0.64.111/ImageService_test/";

	public static final String URL_HOST = "http://app-host.example/ImageService/";

	public static final String URL_HOST_IMAGE_TEST = "http://img-host.example/mas2-img/fileProduct900/FY2/HYQX/xml/temp/";

	public static final String URL_HOST_IMAGE = "http://img-host.example/mas2-img/fileProduct900/FY2/HYQX/xml/";

	public static final String URL_DATA_LIST = "http://203.0.113.10:9080/elderen-server-bin-tomcat/notification.do?action=resend";

	public static final String URL_DATA_CONFIRM = "http://203.0.113.10:9080/elderen-server-bin-tomcat/notification.do?action=confirm";

}
