/*
 * Method names must stay unique because HorseServlet matches by name alone. Parameter types choose
 * the binding: session, parsed Integer, Task loaded by the request's id, or the uploaded body as a
 * File.
 */
package com.nordelor.scan.service;

import com.nordelor.scan.entity.Task;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 木马检测任务，HorseServlet 按方法名和参数名调用
 */
public interface IHorseTask {

	void insert(HttpSession session, String name, String desct, String devList, Integer val1, String ftpReportType)
			throws Exception;

	void update(HttpSession session, Integer id, String name, String desct, Integer version, Integer val1,
			String ftpReportType) throws Exception;

	void delete(HttpSession session, Integer id, Integer version) throws Exception;

	void addDev(String devIds, Integer taskId) throws Exception;

	void manualAddHorse(HttpSession session, String ip, Integer taskId) throws Exception;

	void delDev(Integer devId) throws Exception;

	List<Map<String, Object>> getDevDetailByTid(Integer id) throws Exception;

	List<String> bugtimeForDevice(Integer id);

	List<Integer> horseForDevice(Integer id);

	List<Map<String, Object>> bugPie(Integer id) throws Exception;

	/**
	 * HorseServlet calls this with resultSearch's id to fill total beside the page of rows.
	 */
	Integer resultSearchCount(Integer id) throws Exception;

	/**
	 * offset and limit page the rows: offset 1 with limit 1 returns only the second result.
	 */
	List<Map<String, Object>> resultSearch(Integer id, Integer offset, Integer limit) throws Exception;

	int markBugErr(Integer id, Integer status) throws Exception;

	/**
	 * HorseServlet streams the returned File to the client as horse.zip, then deletes it.
	 */
	File horseBackup(Task t) throws Exception;

	void horseRestore(HttpSession session, File f) throws Exception;

	void horseEnter(HttpSession session, String filename) throws Exception;
}
