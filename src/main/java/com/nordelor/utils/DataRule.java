/*
 * Builds a SQL condition limiting rows to the session user, e.g. t_task.uid=1.
 */
package com.nordelor.utils;

import com.nordelor.scan.entity.User;

import javax.servlet.http.HttpSession;

public class DataRule {

	/** 数据权限条件，映射文件中以 ${rule} 拼入 WHERE */
	public static String getRuleWhere(HttpSession session, String table) {
		return table + ".uid=" + ((User) session.getAttribute("userInfo")).getId();
	}
}
