/*
 * Paths fixed at class load from the JVM working directory (user.dir); HorseServlet writes
 * uploaded request bodies into TEMP_DIR.
 */
package com.nordelor.scan.common;

import java.io.File;

public class Constant {

	public static final String WORK_DIR = System.getProperty("user.dir");

	/** 临时文件目录 */
	public static final String TEMP_DIR = WORK_DIR + File.separator + "temp";

	/** 公共目录，存放解压的备份 */
	public static final String COMMON_DIR = WORK_DIR + File.separator + "common";
}
