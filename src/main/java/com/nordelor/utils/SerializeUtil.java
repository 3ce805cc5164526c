package com.nordelor.utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SerializationUtils;

public class SerializeUtil {

	public static void serializeObj(File file, Object obj) throws IOException {
		FileUtils.writeByteArrayToFile(file, SerializationUtils.serialize((Serializable) obj));
	}

	/** 文件不存在时返回 null */
	public static Object deserializeObj(File file) throws IOException {
		return file.exists() ? SerializationUtils.deserialize(FileUtils.readFileToByteArray(file)) : null;
	}
}
