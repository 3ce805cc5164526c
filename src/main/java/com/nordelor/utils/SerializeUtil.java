/*
 * Writes objects to files with Java serialization and reads them back through an allow-list of
 * classes.
 */
package com.nordelor.utils;

import com.nordelor.scan.entity.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang.SerializationUtils;

public class SerializeUtil {

	public static void serializeObj(File file, Object obj) throws IOException {
		FileUtils.writeByteArrayToFile(file, SerializationUtils.serialize((Serializable) obj));
	}

	/** 文件不存在时返回 null */
	public static Object deserializeObj(File file) throws IOException, ClassNotFoundException {
		if (!file.exists())
			return null;
		try (ValidatingObjectInputStream in = new ValidatingObjectInputStream(new FileInputStream(file))) {
			// Number is listed because reading an Integer also resolves its superclass; any
			// unlisted class, such as TreeMap, throws InvalidClassException.
			return in.accept(Task.class, HashMap.class, ArrayList.class, Number.class, Integer.class, Date.class,
					Timestamp.class).readObject();
		}
	}
}
