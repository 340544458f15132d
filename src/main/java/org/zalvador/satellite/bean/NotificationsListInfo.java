/*
 * Wraps a list of NotificationInfo items in one object; the list stays null until setListInfos is
 * called.
 */
package org.zalvador.satellite.bean;

import java.util.ArrayList;

public class NotificationsListInfo {
	private ArrayList<NotificationInfo> listInfos;

	public ArrayList<NotificationInfo> getListInfos() {
		return listInfos;
	}

	public void setListInfos(ArrayList<NotificationInfo> listInfos) {
		this.listInfos = listInfos;
	}
}
