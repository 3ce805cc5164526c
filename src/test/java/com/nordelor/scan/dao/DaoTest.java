/*
 * Exercises SysconfigMapper and HorseMapper through InstanceUtil DAO proxies; with no transaction
 * open, each call runs in its own autocommit session.
 */
package com.nordelor.scan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.utils.InstanceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DaoTest {

	@Test
	public void testSysconfig() {
		SysconfigMapper mapper = InstanceUtil.newDaoInstance(SysconfigMapper.class);
		// Same form DataRule builds, limiting rows to uid 21, so the uid 22 row stays outside it.
		String rule = "t_sysconfig.uid=21";
		mapper.insert("基线模板", "{a}", 21);
		mapper.insert("端口模板", "{b}", 21);
		mapper.insert("基线模板", "{c}", 22);
		Integer id = mapper.getIdByName("基线模板", rule);

		// With a null id the name counts once for uid 21; passing that row's own id gives 0.
		assertEquals(1, mapper.getCountByName("基线模板", null, 21).intValue());
		assertEquals(0, mapper.getCountByName("基线模板", id, 21).intValue());
		assertEquals(1, mapper.searchCount("基线", rule));
		// Offset 1 with limit 1 skips the first of uid 21's two templates and returns the port
		// template.
		List<Map<String, Object>> page = mapper.search("模板", 1, 1, rule);
		assertEquals(1, page.size());
		assertEquals("端口模板", page.get(0).get("name"));

		// Version 9 is stale and changes nothing; version 1 succeeds and raises it to 2, which
		// delete then requires.
		assertEquals(0, mapper.update(id, "基线模板", "{x}", 9, rule, 21));
		assertEquals(1, mapper.update(id, "基线模板", "{x}", 1, rule, 21));
		assertEquals("{x}", mapper.getSysconfigById(id));
		assertEquals(2, mapper.getTemplateById(id).get("version"));
		assertEquals(id, mapper.getDefaultSysConf(rule).get("id"));
		assertEquals(id, mapper.getConfigByName("基线模板").get("id"));
		assertEquals(2, mapper.getSysconfig(rule).size());

		assertEquals(0, mapper.delete(id, 1, rule));
		assertEquals(1, mapper.delete(id, 2, rule));
		assertEquals(0, mapper.getCountSysById(id).intValue());
	}

	private Map<String, Object> bug(String name, String path) {
		Map<String, Object> bug = new HashMap<>();
		bug.put("name", name);
		bug.put("path", path);
		return bug;
	}

	@Test
	public void testScanRecord() throws Exception {
		HorseMapper mapper = InstanceUtil.newDaoInstance(HorseMapper.class);
		int dev = 9001;
		// The first result is written and then cleared by device id, so only the two later
		// findings count.
		mapper.addScanResult(dev, Arrays.asList(bug("old", "/old")));
		mapper.delResultByDevId(dev);
		mapper.addScanResult(dev, Arrays.asList(bug("webshell", "/a.php"), bug("webshell", "/b.php")));
		assertEquals(2, mapper.bugCountByDev(dev).intValue());
		mapper.addHorseStatis(2, dev);

		// Offset 1 returns just the second of two rows, while the count and the pie ignore paging;
		// the pie value arrives as a Long.
		List<Map<String, Object>> rows = mapper.resultSearch(dev, 1, 10);
		assertEquals(1, rows.size());
		assertEquals("/b.php", rows.get(0).get("path"));
		assertEquals(2, mapper.resultSearchCount(dev).intValue());
		assertEquals(1, mapper.bugPie(dev).size());
		assertEquals(2L, mapper.bugPie(dev).get(0).get("value"));
		assertEquals(Arrays.asList(2), mapper.horseForDevice(dev));
		assertTrue(mapper.bugtimeForDevice(dev).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
