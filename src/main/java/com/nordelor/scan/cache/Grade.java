/*
 * Holds grading items read from conf/grade.xml under the work directory, keyed by check-item id,
 * and reloads them lazily. Every getInstance call compares the file's modification time with the
 * last load and reparses only when they differ. The bytes are first decrypted as AES and used raw
 * if decryption throws. Each child of the root element becomes one Item per id listed in its
 * klge-number attribute. A new map replaces the old one only after the whole file parses.
 */
package com.nordelor.scan.cache;

import com.nordelor.exception.UEException;
import com.nordelor.scan.common.Constant;
import com.nordelor.utils.ObjectUtil;
import com.nordelor.utils.SecretUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Grade {

	/**
	 * Starts at 0, so the first call loads the file. A missing file also reports 0 from
	 * lastModified, so nothing is loaded and items stays empty.
	 */
	private long lastMdfTime;
	private File confFile = new File(Constant.WORK_DIR, "conf/grade.xml");
	
	@Data
	@AllArgsConstructor
	public static class Item {
		/**
		 * The number after "_" in a klge-number entry, or 1 when there is none.
		 */
		private Integer index;//索引
		private List<String> names;//策略名称
		private List<String> nameTypes;//策略名称类型
		private Integer type;//工具类型
		private String devtype;//设备类别
		private String ostype;//系统类别
	}

	/**
	 * Maps klgeid to all items listing it. loadConf replaces the whole map, and getItems hands out
	 * this same instance.
	 */
	private Map<String, List<Item>> items = new HashMap<>();

	private static Grade instance = new Grade();

	private Grade() {

	}

	/**
	 * Synchronized so two callers cannot reparse the file at once. Every call refreshes the shared
	 * instance before returning it.
	 */
	public static synchronized Grade getInstance() throws Exception {
		instance.loadConf();
		return instance;
	}

	private void loadConf() throws Exception {
		if (confFile.lastModified() != lastMdfTime) {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			byte[] b = null;
			try {
				// Any exception here, for example plain XML that is not valid ciphertext, falls
				// back to the unmodified file bytes.
				b = SecretUtil.decryptEncrypt("aes",
						FileUtils.readFileToByteArray(confFile), "CHANGE_ME_16BYTE".getBytes());
			} catch (Exception e) {
				b = FileUtils.readFileToByteArray(confFile);
			}
			
			Document document = reader.read(new ByteArrayInputStream(b));

			Element root = document.getRootElement();
			List<Element> eleList = root.elements();

			Map<String, List<Item>> items = new HashMap<>();
			for (Element itemEle : eleList) {
				String klgeNumber = ObjectUtil.getString(itemEle.attributeValue("klge-number"),
						null);
				String devtype = ObjectUtil.getString(itemEle.attributeValue("devtype"), null);
				String ostype = ObjectUtil.getString(itemEle.attributeValue("ostype"), null);
				Integer type = ObjectUtil.getInt(itemEle.attributeValue("type"));

				// klge-number and type are required, while devtype and ostype may stay null.
				if (klgeNumber == null)
					throw new UEException("检查项编码不能为空");
				if (type == null)
					throw new UEException("可用工具不能为空");
				
				List<String> names = new ArrayList<>();
				// Reads only direct children named "name". Text is trimmed and blank entries are
				// dropped.
				for (Element nameEle : itemEle.elements("name")) {
					String text = nameEle.getText().trim();
					if (text.length() > 0)
						names.add(text);
				}
				List<String> nameTypes = new ArrayList<>();
				for (Element nameEle : itemEle.elements("name-type")) {
					String text = nameEle.getText().trim();
					if (text.length() > 0)
						nameTypes.add(text);
				}
				// Either list may be empty on its own, but not both.
				if (nameTypes.size() == 0 && names.size() == 0)
					throw new UEException("策略名不能为空");

				// 编码形如 klgeid 或 klgeid_index，多个以逗号分隔
				for (String kid : klgeNumber.split(",")) {
					// "A01_2,B05" yields A01 with index 2 and B05 with index 1. "A_1_2" splits
					// into three parts, so the whole string becomes the klgeid with index 1.
					String[] entry = kid.split("_");
					String klgeid = null;
					Integer index = 1;
					if(entry.length == 2) {
						klgeid = entry[0];
						index = ObjectUtil.getInt(entry[1]);
					}else {
						klgeid = kid;
					}
					List<Item> itemList = items.get(klgeid);
					if (itemList == null) {
						itemList = new ArrayList<>();
						items.put(klgeid, itemList);
					}
					// Every Item from this element shares the same names and nameTypes list
					// objects.
					itemList.add(new Item(index, names, nameTypes, type, devtype, ostype));
				}
			}

			// Reached only if every element parsed. A UEException leaves the old map and timestamp
			// in place, so the next call tries again.
			this.items = items;
			this.lastMdfTime = confFile.lastModified();
		}
	}

	/**
	 * Loads the file and prints each klgeid with its items.
	 */
	public static void main(String[] args) throws Exception {
		for (Map.Entry<String, List<Item>> i : Grade.getInstance().getItems().entrySet()) {
			System.out.println(i);
		}
	}

	public Map<String, List<Item>> getItems() {
		return items;
	}

}
