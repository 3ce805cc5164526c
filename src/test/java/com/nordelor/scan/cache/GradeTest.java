/*
 * Tests that Grade reads conf/grade.xml from the working directory as plain or AES-encrypted XML,
 * splits comma-separated klge-number keys into separate item lists, and keeps earlier items when a
 * new file is refused.
 */
package com.nordelor.scan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nordelor.exception.UEException;
import com.nordelor.scan.common.Constant;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class GradeTest {

	private static final String XML = "<grade><item klge-number=\"A,B_2\" type=\"%s\"><name>%s</name>"
			+ "<name-type>os</name-type></item></grade>";

	/**
	 * Bumped by 10 seconds before each write, so every file carries a later modification time than
	 * the previous one.
	 */
	private static long modified = 1000000000000L;

	private Grade load(String xml, boolean encrypt) throws Exception {
		byte[] content = xml.getBytes("UTF-8");
		if (encrypt) {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("CHANGE_ME_16BYTE".getBytes(), "AES"));
			content = cipher.doFinal(content);
		}
		File conf = new File(Constant.WORK_DIR, "conf/grade.xml");
		FileUtils.writeByteArrayToFile(conf, content);
		conf.setLastModified(modified += 10000);
		return Grade.getInstance();
	}

	@Test
	public void testPlainAndEncryptedFile() throws Exception {
		for (boolean encrypt : new boolean[] { false, true }) {
			// Names embed the encrypt flag, so the second pass proves the items came from the
			// newly written file.
			Map<String, List<Grade.Item>> items = load(String.format(XML, 1, "name" + encrypt), encrypt).getItems();
			assertEquals(1, items.get("A").get(0).getIndex().intValue());
			assertEquals(2, items.get("B").get(0).getIndex().intValue());
			assertEquals(Arrays.asList("name" + encrypt), items.get("B").get(0).getNames());
			assertEquals(Arrays.asList("os"), items.get("A").get(0).getNameTypes());
		}
	}

	@Test
	public void testItemWithoutTypeKeepsItems() throws Exception {
		Grade grade = load(String.format(XML, 1, "kept"), false);
		try {
			// An item with an empty type is refused with a UEException, yet the Grade loaded
			// earlier still returns its items.
			load(String.format(XML, "", "lost"), false);
			fail();
		} catch (UEException e) {
			assertEquals("可用工具不能为空", e.getMessage());
		}
		assertEquals(Arrays.asList("kept"), grade.getItems().get("A").get(0).getNames());
	}
}
