/*
 * Parses a recursive long-format directory listing, in the layout of ls -lR output, into sorted
 * lists of documents, images, music and videos. getAllKindOfFile walks the text line by line. A
 * line ending in a colon sets the current folder. Every other file line is split into eight
 * attribute columns plus a name, given a size label and date, and classified by extension through
 * isFileType. Files that pass a size filter go into the matching entity list, and each list is
 * sorted newest first by comparators that use getMonth; setModelYear fills in the year when a line
 * shows only a time.
 */
package com.drarebex.wifispace.model;

import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceFileClassifyEntity;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceFileClassify {
	/**
	 * 0 默认  1 文档  2 照片   3 音乐    4 视频   5  其他
	 */
	public static final int TYPE_DOCUMENT = 1;
	/**
	 * Category codes run from TYPE_DOCUMENT = 1 to TYPE_OTHER = 5, each one more than the last;
	 * isFileType returns one of them and getAllKindOfFile switches on it.
	 */
	public static final int TYPE_PHOTO = TYPE_DOCUMENT + 1;
	public static final int TYPE_MUSIC = TYPE_PHOTO + 1;
	public static final int TYPE_VIDEO = TYPE_MUSIC + 1;
	public static final int TYPE_OTHER = TYPE_VIDEO + 1;

	/**
	 * Returns a map with keys "video", "image", "music" and "document", each holding a list of
	 * that entity type sorted newest first; a category with no matches still gets an empty list.
	 * Values are raw Lists, so callers cast elements to the entity type for the key.
	 */
	public static Map<String, List> getAllKindOfFile(String sText) {
		Map<String, List> map = new HashMap<String, List>();
		ArrayList<String> folderList = new ArrayList<String>();
		ArrayList<DeviceDocument> documentList = new ArrayList<DeviceDocument>();
		ArrayList<DeviceImage> photoList = new ArrayList<DeviceImage>();
		ArrayList<DeviceMusic> musicList = new ArrayList<DeviceMusic>();
		ArrayList<DeviceVideo> videoList = new ArrayList<DeviceVideo>();
		String sTempFolderPath = "";
		int iTextNum = 0;
		int iPhotoNum = 0;
		int iMusicNum = 0;
		int iVideoNum = 0;
		// index points at the last folder header added to folderList; while it is still -1, files
		// seen before any header get an empty folder prefix.
		int index = -1;
		String[] sLineTexts = sText.split("\n");
		for (String sLineText : sLineTexts) {
			// Blank lines are skipped, and lines starting with d are directory entries in the long
			// listing; their contents are picked up under their own header lines instead.
			if (sLineText.equals("")) {
				continue;
			}
			if (sLineText.startsWith("d")) {
				continue;
			}
			// A header loses its colon and gains a trailing slash so file names can be appended
			// directly.
			if (sLineText.endsWith(":")) {// 文件夹路径
				sTempFolderPath = sLineText.substring(0,
						sLineText.length() - 1);
				if (!sTempFolderPath.endsWith("/")) {
					sTempFolderPath += "/";
				}
				// 去掉固定长度的根目录前缀
				folderList.add(sTempFolderPath.substring(12));
				index++;
			} else {// 文件或子目录
					// 从左到右获取
				String folderPath = "";
				if (folderList.size() > index&&index>=0) {
					folderPath = folderList.get(index);
				}
				// Splitting on single spaces leaves empty tokens where columns are padded. Before
				// eight attributes are collected these are skipped; after that every token, empty
				// or not, is appended with a leading space so spaces inside the name survive. For
				// "-rw-r--r-- 1 root root 2048 Jan  5 12:30 my  file.txt" the attributes run from
				// the permissions to 12:30, and the name builds as " my" + " " + " file.txt".
				String[] sFileAttrs = sLineText.split(" ");
				ArrayList<String> arrPropertys = new ArrayList<String>();
				String sTempFileName = "";
				for (int i = 0; i < sFileAttrs.length; i++) {
					String sFileAttr = sFileAttrs[i];
					if (sFileAttr.equals("") || arrPropertys.size() >= 8) {
						if (arrPropertys.size() == 8) {
							if (sFileAttr.equals("")) {
								sTempFileName += " ";
							} else {
								sTempFileName += (" " + sFileAttr);
							}
						}
						continue;
					}
					arrPropertys.add(sFileAttr);
				}
				// Drops the one leading space added before the first name token; a lone " " is
				// left unchanged.
				if (sTempFileName.length() >= 2) {
					sTempFileName = sTempFileName.substring(1);
				}
				DeviceFileClassifyEntity myFile=new DeviceFileClassifyEntity();
				// Column 4 is the byte count; a non-numeric value falls back to 0, which every
				// size filter below rejects.
				if (arrPropertys.size() > 4) {
					try {
						myFile.setFileSize(Long.parseLong(arrPropertys.get(4)));
					} catch (Exception e) {
						myFile.setFileSize(0);
					}
				}
				// Labels use binary units and compare against 1024 KB: 1,572,864 bytes is 1536 KB,
				// above 1024, but its MB value is not above 1024, so it takes the M branch.
				if ((myFile.getFileSize() / 1024 )>1024) {//大于1M
					if(((myFile.getFileSize() / 1024)/1024)>1024)//大于1G
					{
						float g=((myFile.getFileSize() / 1024)/1024)/1024;
						myFile.setSize(g+"G");
					}
					else
					{
						float m=(myFile.getFileSize() / 1024)/1024;
						myFile.setSize(m+"M");
					}
				} else {
					float k=myFile.getFileSize() / 1024;
					myFile.setSize(k+"K");
				}
				myFile.setFileName(sTempFileName);// 文件名字
				myFile.setFilePath(folderPath + myFile.getFileName());
				// Columns 5 to 7 hold the month abbreviation, the day, and either a clock time or
				// a year. Long listings show HH:MM for recent files, so the year comes from
				// setModelYear; older files show a year, and the time defaults to "00:00". Lines
				// with fewer than eight columns leave these fields unset.
				if (arrPropertys.size() >= 8) {
					myFile.setMonth(arrPropertys.get(5));// 文件的最后修改时间
					myFile.setDay(arrPropertys.get(6));
					if(arrPropertys.get(7).contains(":")){
						myFile.setTime(arrPropertys.get(7));
						myFile.setYear(setModelYear(arrPropertys.get(5), arrPropertys.get(6)));
					}else{
						myFile.setYear(arrPropertys.get(7));
						myFile.setTime("00:00");
					}
					myFile.setLastModified(arrPropertys.get(5) + " "
								+ arrPropertys.get(6) + " " + arrPropertys.get(7)); 
				}
				// The extension is the text after the last dot, lower-cased; a name with no dot
				// uses the whole name, because lastIndexOf gives -1 and substring(0) follows.
				String type = myFile.getFileName().substring(myFile.getFileName().lastIndexOf(".")+1).toLowerCase();
				myFile.setFileType(isFileType(type));
				// Documents, music and video need a positive size; photos must reach 10 KB, that
				// is 10,240 bytes; the TYPE_OTHER category is dropped.
				switch (myFile.getFileType()) {
					case TYPE_DOCUMENT:
						if(myFile.getFileSize()>0)
						{
							iTextNum++;
							DeviceDocument deviceDocument= new DeviceDocument();
							deviceDocument.setName(myFile.getFileName());
							deviceDocument.setPath(myFile.getFilePath());
							deviceDocument.setTime(myFile.getTime());
							deviceDocument.setSize(myFile.getFileSize());
							deviceDocument.setDay(myFile.getDay());
							deviceDocument.setMonth(myFile.getMonth());
							deviceDocument.setYear(myFile.getYear());
							deviceDocument.setDate(myFile.getLastModified());
							documentList.add(deviceDocument);
						}
						break;
					case TYPE_PHOTO:
						if( myFile.getFileSize()/1024>= 10) {
							iPhotoNum++;
							 DeviceImage di=new DeviceImage();
								di.setName(myFile.getFileName());
								di.setPath(myFile.getFilePath());
								di.setTime(myFile.getTime());
								di.setSize(myFile.getFileSize());
								di.setDay(myFile.getDay());
								di.setMonth(myFile.getMonth());
								di.setYear(myFile.getYear());
								di.setDate(myFile.getLastModified());
						if(myFile.getYear()!=null)
								di.setYear(myFile.getYear());
						photoList.add(di);
						}
						break;
					case TYPE_MUSIC:
						if(myFile.getFileSize()>0)
						{
							iMusicNum++;
							DeviceMusic deviceMusic= new DeviceMusic();
							deviceMusic.setName(myFile.getFileName());
							deviceMusic.setPath(myFile.getFilePath());
							deviceMusic.setTime(myFile.getTime());
							deviceMusic.setSize(myFile.getFileSize());
							deviceMusic.setDay(myFile.getDay());
							deviceMusic.setMonth(myFile.getMonth());
							deviceMusic.setDate(myFile.getLastModified());
							deviceMusic.setYear(myFile.getYear());
							musicList.add(deviceMusic);
						}
						break;
					case TYPE_VIDEO:
						if(myFile.getFileSize()>0)
						{
							iVideoNum++;
							DeviceVideo deviceVideo= new DeviceVideo();
							deviceVideo.setName(myFile.getFileName());
							deviceVideo.setPath(myFile.getFilePath());
							deviceVideo.setTime(myFile.getTime());
							deviceVideo.setSize(myFile.getFileSize());
							deviceVideo.setDay(myFile.getDay());
							deviceVideo.setMonth(myFile.getMonth());
							deviceVideo.setDate(myFile.getLastModified());
							deviceVideo.setYear(myFile.getYear());
							videoList.add(deviceVideo);
						}
						break;
					default:
						break;
				}
					

			}

		}
		// The comparators parse year, day and time as integers, so every kept entry must carry
		// them in numeric form.
		Collections.sort(videoList, new VideoSort());
		map.put("video", videoList);
		Collections.sort(photoList, new ImageSort());
		map.put("image", photoList);
		Collections.sort(musicList, new MusicSort());
		map.put("music", musicList);
		Collections.sort(documentList, new DocumentSort());
		map.put("document", documentList);
		return map;
	}

	/**
	 * Orders newest first: it returns 1 when arg0 is older, comparing the year, then the month
	 * number from getMonth, then the day, then the time with its colon removed. Removing the colon
	 * turns "09:15" into 915 and "12:30" into 1230, so numeric order matches clock order. Equal on
	 * all four gives 0.
	 */
	static class VideoSort implements Comparator<DeviceVideo>{//比较年、月、日、时间
		@Override
		public int compare(DeviceVideo arg0, DeviceVideo arg1) {
			
			int letYear=Integer.parseInt(arg0.getYear());
			int rightYear=Integer.parseInt(arg1.getYear());
			if(letYear<rightYear){
				return 1;
			}else if(letYear>rightYear){
				return -1;
			}else{
				int letMonth=DeviceFileClassify.getMonth(arg0.getMonth());
				int rightMonth=DeviceFileClassify.getMonth(arg1.getMonth());
				if(letMonth<rightMonth){
					return 1;
				}else if(letMonth>rightMonth){
					return -1;
				}else{
					if(letMonth==rightMonth){
						int letDay=Integer.parseInt(arg0.getDay());
						int rightDay=Integer.parseInt(arg1.getDay());
						if(letDay<rightDay){
							return 1;
						}else if(letDay>rightDay){
							return -1;
						}else{
							if(letDay==rightDay){
								int letTime=Integer.parseInt(arg0.getTime().replace(":", ""));
								int rightTime=Integer.parseInt(arg1.getTime().replace(":",""));
								if(letTime<rightTime){
									return 1;
								}else if(letTime>rightTime){
									return -1;
								}else{
									if(letTime==rightTime){
										return 0;
									}
								}
							}
						}
					}
					return 0;
				}
			}
		}
	}
	
	/**
	 * Same newest-first ordering as VideoSort, for music entries.
	 */
	static class MusicSort implements Comparator<DeviceMusic>{//比较年、月、日、时间
		@Override
		public int compare(DeviceMusic arg0, DeviceMusic arg1) {
			int letYear=Integer.parseInt(arg0.getYear());
			int rightYear=Integer.parseInt(arg1.getYear());
			if(letYear<rightYear){
				return 1;
			}else if(letYear>rightYear){
				return -1;
			}else{
				int letMonth=DeviceFileClassify.getMonth(arg0.getMonth());
				int rightMonth=DeviceFileClassify.getMonth(arg1.getMonth());
				if(letMonth<rightMonth){
					return 1;
				}else if(letMonth>rightMonth){
					return -1;
				}else{
					if(letMonth==rightMonth){
						int letDay=Integer.parseInt(arg0.getDay());
						int rightDay=Integer.parseInt(arg1.getDay());
						if(letDay<rightDay){
							return 1;
						}else if(letDay>rightDay){
							return -1;
						}else{
							if(letDay==rightDay){
								int letTime=Integer.parseInt(arg0.getTime().replace(":", ""));
								int rightTime=Integer.parseInt(arg1.getTime().replace(":",""));
								if(letTime<rightTime){
									return 1;
								}else if(letTime>rightTime){
									return -1;
								}else{
									if(letTime==rightTime){
										return 0;
									}
								}
							}
						}
					}
					return 0;
				}
			}
		}
	}
	
	/**
	 * Same newest-first ordering as VideoSort, for image entries.
	 */
	static class ImageSort implements Comparator<DeviceImage>{//比较年、月、日、时间
		@Override
		public int compare(DeviceImage arg0, DeviceImage arg1) {
			int letYear=Integer.parseInt(arg0.getYear());
			int rightYear=Integer.parseInt(arg1.getYear());
			if(letYear<rightYear){
				return 1;
			}else if(letYear>rightYear){
				return -1;
			}else{
				int letMonth=DeviceFileClassify.getMonth(arg0.getMonth());
				int rightMonth=DeviceFileClassify.getMonth(arg1.getMonth());
				if(letMonth<rightMonth){
					return 1;
				}else if(letMonth>rightMonth){
					return -1;
				}else{
					if(letMonth==rightMonth){
						int letDay=Integer.parseInt(arg0.getDay());
						int rightDay=Integer.parseInt(arg1.getDay());
						if(letDay<rightDay){
							return 1;
						}else if(letDay>rightDay){
							return -1;
						}else{
							if(letDay==rightDay){
								int letTime=Integer.parseInt(arg0.getTime().replace(":", ""));
								int rightTime=Integer.parseInt(arg1.getTime().replace(":",""));
								if(letTime<rightTime){
									return 1;
								}else if(letTime>rightTime){
									return -1;
								}else{
									if(letTime==rightTime){
										return 0;
									}
								}
							}
						}
					}
					return 0;
				}
			}
		}
	}
	/**
	 * Same newest-first ordering as VideoSort, for document entries.
	 */
	static class DocumentSort implements Comparator<DeviceDocument>{//比较年、月、日、时间
		@Override
		public int compare(DeviceDocument arg0, DeviceDocument arg1) {
			int letYear=Integer.parseInt(arg0.getYear());
			int rightYear=Integer.parseInt(arg1.getYear());
			if(letYear<rightYear){
				return 1;
			}else if(letYear>rightYear){
				return -1;
			}else{
				int letMonth=DeviceFileClassify.getMonth(arg0.getMonth());
				int rightMonth=DeviceFileClassify.getMonth(arg1.getMonth());
				if(letMonth<rightMonth){
					return 1;
				}else if(letMonth>rightMonth){
					return -1;
				}else{
					if(letMonth==rightMonth){
						int letDay=Integer.parseInt(arg0.getDay());
						int rightDay=Integer.parseInt(arg1.getDay());
						if(letDay<rightDay){
							return 1;
						}else if(letDay>rightDay){
							return -1;
						}else{
							if(letDay==rightDay){
								int letTime=Integer.parseInt(arg0.getTime().replace(":", ""));
								int rightTime=Integer.parseInt(arg1.getTime().replace(":",""));
								if(letTime<rightTime){
									return 1;
								}else if(letTime>rightTime){
									return -1;
								}else{
									if(letTime==rightTime){
										return 0;
									}
								}
							}
						}
					}
					return 0;
				}
			}
		}
	}
	
	/**
	 * Matches three-letter English abbreviations case-insensitively, so "jan" and "JAN" give 1.
	 * Anything else, including "January", gives 0, which the comparators treat as older than any
	 * real month.
	 */
	public static int getMonth(String month){//英文转数字
		int number=0;
		if(month.compareToIgnoreCase("Jan")==0) {//一月
			number=1;
		}else if(month.compareToIgnoreCase("Feb")==0){//二月
			number=2;
		}else if(month.compareToIgnoreCase("Mar")==0){//三月
			number=3;
		}else if(month.compareToIgnoreCase("Apr")==0){//四月
			number=4;
		}else if(month.compareToIgnoreCase("May")==0){//五月
			number=5;
		}else if(month.compareToIgnoreCase("Jun")==0){//六月
			number=6;
		}else if(month.compareToIgnoreCase("Jul")==0){//七月
			number=7;
		}else if(month.compareToIgnoreCase("Aug")==0){//八月
			number=8;
		}else if(month.compareToIgnoreCase("Sep")==0){//九月
			number=9;
		}else if(month.compareToIgnoreCase("Oct")==0){//十月
			number=10;
		}else if(month.compareToIgnoreCase("Nov")==0){//十一月
			number=11;
		}else if(month.compareToIgnoreCase("Dec")==0){//十二月
			number=12;
		}
		return number;
	}
	
	/**
	 * isFileType compares against the constant names exactly, so only these spellings match,
	 * lowercase apart from "CSV".
	 */
	public enum TextType {
		docx, doc, txt, xml, xlsx, ppt, xls, pps, pptx, html, pdf, xlt, dot, xltx, docm, htm, rtf, xlsm, dotm, dotx, xla, ppsm, potm, mht,csv,CSV,pptm,ppsx,xltm,potx,
		pot,
		wps
	}
	
	public enum PhotoType {
		jpg, jpeg, png, gif, bmp, pcx, tiff, tga, exif, fpx, svg, psd, cdr, pcd, dxf, ufo, eps, ai, hdri, raw, wmf, flic, emf,ico
	}
	
	public enum MusicType {
		mp3, cd, wave, aiff, mpeg, midi, wma, realaudio, vqf, oggvorbis, amr, ape, flac, aac,m4a,acc,wav,caf
	}
	
	public enum VideoType {
		mp4, mkv, avi, mpg, m4v, flv, mpeg4, dat, mov, asf, wmv, navi, f4v, rmvb, webm, hddvd, ts,qsv,rm,m3u8
	}
	
	/**
	 * 判断文件类型
	 * @param postfix 文件后缀名
	 * @return
	 *
	 */
	public static int isFileType(String postfix) {
		// Categories are tried in a fixed order: document, photo, music, video. The first list
		// holding the extension wins, so "mpeg", listed under MusicType, gives TYPE_MUSIC.
		// Unmatched extensions, including an empty one, give TYPE_OTHER, so the initial 0 is never
		// returned.
		boolean isGet = false;
		int fileType = 0;//默认 0 
		if (!isGet) {
			for (TextType textType : TextType.values()) {
				if (postfix.equals(textType.toString())) {
					fileType = TYPE_DOCUMENT;
					isGet = true;
					break;
				}
			}
		}
		if (!isGet) {
			for (PhotoType photoType :PhotoType.values()) {
				if (postfix.equals(photoType.toString())) {
					fileType = TYPE_PHOTO;
					isGet = true;
					break;
				}
			}
		}
		if (!isGet) {
			for (MusicType musicType :MusicType.values()) {
				if (postfix.equals(musicType.toString())) {
					fileType = TYPE_MUSIC;
					isGet = true;
					break;
				}
			}
		}
		if (!isGet) {
			for (VideoType videoType :VideoType.values()) {
				if (postfix.equals(videoType.toString())) {
					fileType = TYPE_VIDEO;
					isGet = true;
					break;
				}
			}
		}
		// 3gp is tested as a string because a Java enum constant cannot start with a digit.
		if(!isGet&&(postfix.equals("3gp")||postfix.equals("3GP"))){
			fileType = TYPE_VIDEO;
			isGet = true;
		}
		if (!isGet) {
			fileType = TYPE_OTHER;
		}
		return fileType;
	}
	
	/**
	 * Formats a byte count: under 1024 bytes as whole B, under 1024 KB as whole KB, and above that
	 * with two decimals in integer arithmetic. For 1,572,864 bytes, l becomes 1536 KB and then 1
	 * MB, so that value takes the MB branch.
	 */
	public static String getSize(long l) {
		String mem = null;
		if (l < 1024) {
			mem = String.valueOf(l) + "B";
		} else {
			l = l / 1024;
			if (l < 1024) {
				mem = String.valueOf(l) + "KB";
			} else {
				long kb = l;
				l = l / 1024;
				if (l < 1024) {
					// Scaling by 100 before dividing keeps two decimals, so 1536 gives 150 and
					// "1.50MB". A remainder under 10 gets a leading zero, so 105 prints as "1.05";
					// decimals are truncated, not rounded.
					long m = kb * 100 / 1024;
					mem = String.valueOf(m / 100) + "." + (m % 100 < 10 ? "0" : "") + String.valueOf(m % 100) + "MB";
				} else {
					// Applies the same scaling to the MB count, so 1536 MB gives 150 and "1.50GB".
					l = l * 100 / 1024;
					mem = String.valueOf(l / 100) + "." + (l % 100 < 10 ? "0" : "") + String.valueOf(l % 100)
							+ "GB";
				}
			}
		}
		return mem;
	}
	/**
	 * DateFormat.getInstance gives the default locale's short date-and-time pattern; the long is
	 * read as milliseconds since the epoch.
	 */
	public static String getDate(long l) {
		SimpleDateFormat sdf=(SimpleDateFormat) SimpleDateFormat.getInstance();
		return sdf.format(l);
	}

	public static String getMonthAndDay(long l) {
		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd , yyyy");
		return sdf.format(l);
	}
	public static String getDate(long l,String pattern) {
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
		return sdf.format(l);
	}
	
	/**
	 * Each current-date helper reads the clock separately in the default time zone, so values
	 * taken across midnight can disagree.
	 */
	public static int getCurrentYear(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return Integer.parseInt(sdf.format(new Date()));
	}
	
	public static int getCurrentMonth(){
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		return Integer.parseInt(sdf.format(new Date()));
	}
	
	public static int getCurrentDay(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return Integer.parseInt(sdf.format(new Date()));
	}
	
	
	/**
	 * Infers the year for an entry showing only a time, taking it as no later than today. An
	 * earlier month, or the current month with a day up to today, gives this year; anything else
	 * gives last year. If today is 10 March, "Nov 2" gives last year and "Mar 10" gives this year.
	 */
	static public String setModelYear(String createMonth,String createDay) {
		int MonthNumer=getMonth(createMonth);
		int currentMonth=getCurrentMonth();
		if(MonthNumer<currentMonth){
			return ""+getCurrentYear();
		}else if(MonthNumer>currentMonth){
			return (""+(getCurrentYear()-1));
		}else{
			int cday=Integer.valueOf(createDay);
			if(cday<=getCurrentDay()){
				return ""+getCurrentYear();
			}else{
				return (""+(getCurrentYear()-1));
			}
		}
	}
}
