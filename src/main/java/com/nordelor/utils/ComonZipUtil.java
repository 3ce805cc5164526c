/*
 * Packs a directory tree into a zip and unpacks a zip into a directory, rejecting entries that
 * resolve outside it.
 */
package com.nordelor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class ComonZipUtil {

	/** 将 dir 下的文件压缩为 zipFile，条目路径相对于 dir */
	public static void zip(String dir, String zipFile) throws IOException {
		File root = new File(dir);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// Only files are listed, so empty directories are not stored; relativize gives
			// forward-slash names such as sub/a.txt.
			for (File f : FileUtils.listFiles(root, null, true)) {
				out.putNextEntry(new ZipEntry(root.toURI().relativize(f.toURI()).getPath()));
				FileUtils.copyFile(f, out);
				out.closeEntry();
			}
		}
	}

	public static void unzip(File zip, File dir) throws IOException {
		// The trailing separator stops a sibling like dir2 passing the check for dir; ../x aborts
		// with earlier entries already written.
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				File f = new File(dir, e.getName());
				if (!f.getCanonicalPath().startsWith(root))
					throw new IOException("压缩包路径非法：" + e.getName());
				// copyToFile leaves the zip stream open so the loop can read the next entry.
				if (!e.isDirectory())
					FileUtils.copyToFile(in, f);
			}
		}
	}
}
