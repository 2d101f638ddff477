/*
 * Holds one stored photo or video: its name, folder, size text and date text, ordered by file name
 * so that a sorted list comes out in name order.
 */
package com.ov.omniwificam.util;

/**
 * 文件列表属性类
 */ 
public class FileProperty implements Comparable<FileProperty>{
	public String n_fileName;
	public String n_filePath;
	public String n_size;
	public String n_date;
	public boolean n_isMakingThumb;

	public FileProperty(String fileName, String filePath, String size,
			String date, boolean n_isMakingThumb) {
		this.n_fileName = fileName;
		this.n_date = date;
		this.n_size = size;
		this.n_filePath = filePath;
		this.n_isMakingThumb = n_isMakingThumb;
	}

	/**
	 * Plain String order; for names that start with a zero-padded timestamp this is oldest first.
	 */
	@Override
	public int compareTo(FileProperty other) {
		return n_fileName.compareTo(other.n_fileName);  
	}
}
