/*
 * Groups image file paths by parent directory so a photo picker can filter by album; the returned
 * map keeps directories in order of first appearance.
 */
package com.evrerel.chinamobile.mail;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 将图片路径按所在目录分组，供选图界面按相册筛选
 */
public class PhotoDirectoryManager {
	private static PhotoDirectoryManager instance;

	public static synchronized PhotoDirectoryManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoDirectoryManager();
		}
		return instance;
	}

	/** 目录路径到该目录下图片路径的映射，保持首次出现的顺序 */
	public LinkedHashMap<String, ArrayList<String>> getDirectorys(List<String> paths) {
		LinkedHashMap<String, ArrayList<String>> directorys = new LinkedHashMap<String, ArrayList<String>>();
		for (String path : paths) {
			// A bare file name has no parent and is grouped under "". Example: "/a/1.jpg",
			// "/b/2.jpg", "/a/3.jpg" give {"/a": [1.jpg, 3.jpg], "/b": [2.jpg]}.
			String dir = new File(path).getParent();
			if (dir == null) {
				dir = "";
			}
			ArrayList<String> list = directorys.get(dir);
			if (list == null) {
				list = new ArrayList<String>();
				directorys.put(dir, list);
			}
			list.add(path);
		}
		return directorys;
	}
}
