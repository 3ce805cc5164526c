/*
 * Drives HorseServlet end to end with Mockito requests and responses against the database named by
 * the jdbc.url system property, checking JSON replies and rows read by direct SQL. Covers licence
 * refusal, device add and delete, version checks, paging, and the backup, restore and enter round
 * trip.
 */
package com.nordelor.scan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.nordelor.scan.common.Constant;
import com.nordelor.scan.entity.Task;
import com.nordelor.scan.entity.User;
import com.nordelor.utils.JsonUtil;
import com.nordelor.utils.SerializeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

public class HorseServletTest {

	private HorseServlet servlet = new HorseServlet();
	private HttpSession session = mock(HttpSession.class);
	/**
	 * Request body for the next call; a fresh stream over it is made per call, so a test can swap
	 * it in before horseRestore.
	 */
	private byte[] body = new byte[0];
	/**
	 * Collects what the servlet writes to the response output stream, where File results such as
	 * backups go.
	 */
	private ByteArrayOutputStream download = new ByteArrayOutputStream();
	private int device1, device2;

	@Before
	public void signIn() throws Exception {
		User user = new User();
		user.setId(1);
		user.setIps("10.0.0.1-10.0.0.200");
		when(session.getAttribute("userInfo")).thenReturn(user);
		int group = sql("insert into t_device_group(name) values('机房')");
		device1 = sql("insert into t_device(name, ip, dgid) values('web', '10.0.0.5', " + group + ")");
		device2 = sql("insert into t_device(name, ip, dgid) values('db', '10.0.0.6', " + group + ")");
	}

	/** 执行 SQL，返回生成的 id 或第一列的值 */
	private int sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("jdbc.url"));
				Statement s = c.createStatement()) {
			ResultSet rs = sql.startsWith("select") ? s.executeQuery(sql)
					: s.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS) > 0 ? s.getGeneratedKeys() : null;
			return rs != null && rs.next() ? rs.getInt(1) : 0;
		}
	}

	private int newTask(String name) throws Exception {
		// uid 1 matches the signed-in user, so a rule such as t_task.uid=1 lets the servlet see
		// the task.
		return sql("insert into t_task(name, uid, taskType, type, alarmType) values('" + name + "', 1, 5, 1, 0)");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> call(String action, Object... params) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getPathInfo()).thenReturn("/" + action);
		when(request.getSession()).thenReturn(session);
		when(request.getInputStream()).thenReturn(mock(ServletInputStream.class, delegatesTo(new ByteArrayInputStream(body))));
		for (int i = 0; i < params.length; i += 2)
			when(request.getParameter((String) params[i])).thenReturn(String.valueOf(params[i + 1]));
		StringWriter out = new StringWriter();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		when(response.getOutputStream()).thenReturn(mock(ServletOutputStream.class, delegatesTo(download)));
		servlet.service(request, response);
		return out.toString().isEmpty() ? null : JsonUtil.MAPPER_ESCAPE_HTML.readValue(out.toString(), Map.class);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> devices(int taskId) throws Exception {
		return (List<Map<String, Object>>) call("getDevDetailByTid", "id", taskId).get("data");
	}

	@Test
	public void testInsertIsRefusedByLicence() throws Exception {
		// Insert is refused with the licence message and leaves no task row behind.
		Map<String, Object> res = call("insert", "name", "未授权任务", "devList", "[{\"id\":" + device1 + "}]");
		assertEquals(-1, res.get("status"));
		assertEquals("木马任务未授权", res.get("msg"));
		assertEquals(0, sql("select count(*) from t_task where name = '未授权任务'"));
	}

	@Test
	public void testAddAndDeleteDevices() throws Exception {
		int task = newTask("设备");
		call("addDev", "devIds", device1 + "," + device2, "taskId", task);
		call("manualAddHorse", "ip", "10.0.0.9", "taskId", task);
		assertEquals(-1, call("manualAddHorse", "ip", "10.1.0.9", "taskId", task).get("status"));
		List<Map<String, Object>> devs = devices(task);
		assertEquals(3, devs.size());
		assertEquals("10.0.0.9", devs.get(2).get("ip"));

		int dev = (Integer) devs.get(0).get("id");
		sql("insert into t_horse_bug(deviceid, name, path) values(" + dev + ", 'webshell', '/a.php')");
		assertEquals(1, devices(task).get(0).get("bugCount"));
		assertEquals(0, call("delDev", "devId", dev).get("status"));
		assertEquals(2, devices(task).size());
		assertEquals(0, sql("select count(*) from t_horse_bug where deviceid = " + dev));
	}

	@Test
	public void testUpdateAndDeleteCheckVersion() throws Exception {
		int task = newTask("版本");
		call("manualAddHorse", "ip", "10.0.0.9", "taskId", task);
		String stale = "数据已被修改或删除，请刷新页面或返回";
		// A new task starts at version 1, so 2 is stale; the update raises it to 2, which then
		// makes 1 stale for delete.
		assertEquals(stale, call("update", "id", task, "name", "新名", "version", 2).get("msg"));
		assertEquals(0, call("update", "id", task, "name", "新名", "version", 1).get("status"));
		assertEquals(1, sql("select count(*) from t_task where name = '新名' and version = 2"));

		assertEquals(stale, call("delete", "id", task, "version", 1).get("msg"));
		assertEquals(1, devices(task).size());
		assertEquals(0, call("delete", "id", task, "version", 2).get("status"));
		assertEquals(0, devices(task).size());
		assertEquals(0, sql("select count(*) from t_task where id = " + task));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testResultSearchAndMark() throws Exception {
		// A standalone device holds three findings; offset 1 with limit 1 returns the second, /b,
		// while total still counts all three.
		int dev = sql("insert into t_task_device(taskId, ip) values(0, '10.0.0.7')");
		for (String path : new String[] { "/a", "/b", "/c" })
			sql("insert into t_horse_bug(deviceid, name, path) values(" + dev + ", 'webshell', '" + path + "')");
		Map<String, Object> res = call("resultSearch", "id", dev, "offset", 1, "limit", 1);
		assertEquals(3, res.get("total"));
		Map<String, Object> row = ((List<Map<String, Object>>) res.get("rows")).get(0);
		assertEquals("/b", row.get("path"));

		call("markBugErr", "id", row.get("id"), "status", 1);
		assertEquals(1, sql("select status from t_horse_bug where id = " + row.get("id")));
	}

	@Test
	public void testBackupRestoreEnter() throws Exception {
		int task = newTask("备份");
		call("addDev", "devIds", device1, "taskId", task);
		int dev = (Integer) devices(task).get(0).get("id");
		sql("insert into t_horse_bug(deviceid, name, path) values(" + dev + ", 'webshell', '/a.php')");
		sql("insert into t_horse_statis(taskdeviceid, num) values(" + dev + ", 1)");

		// A File result means no JSON reply; the zip bytes land in download instead.
		assertEquals(null, call("horseBackup", "id", task));
		body = download.toByteArray();
		// The reply reads horseTaskAlready:<folder>, and the part after the colon names the folder
		// horseEnter imports.
		String msg = (String) call("horseRestore").get("msg");
		assertTrue(msg, msg.startsWith("horseTaskAlready:"));

		assertEquals(0, call("horseEnter", "filename", msg.substring(msg.indexOf(':') + 1)).get("status"));
		// The import is a new task whose device keeps its IP, finding and statistics row, rebound
		// to the new device id.
		int copy = sql("select max(id) from t_task where name like '备份%'");
		assertTrue(copy != task);
		List<Map<String, Object>> devs = devices(copy);
		assertEquals("10.0.0.5", devs.get(0).get("ip"));
		int newDev = (Integer) devs.get(0).get("id");
		assertEquals(1, devs.get(0).get("bugCount"));
		assertEquals(1, sql("select count(*) from t_horse_statis where taskdeviceid = " + newDev));

		// A device file holding a TreeMap, a class outside SerializeUtil.deserializeObj's
		// allow-list, must make entering fail with status -1.
		File other = new File(Constant.COMMON_DIR, "其他");
		SerializeUtil.serializeObj(new File(other, "task.backup"), new Task());
		SerializeUtil.serializeObj(new File(other, "1/dev.backup"), new TreeMap<>());
		assertEquals(-1, call("horseEnter", "filename", "其他").get("status"));
	}
}
