/*
 * Maps a file extension to one of the ConstantUtil category codes for image, video, music or
 * document files, and anything else to the other category. The single static method is a pure
 * lookup that keeps no state.
 */
package com.drarebex.wifispace.util;

import com.drarebex.wifispace.constant.ConstantUtil;

public class FileTypeUtil {
	
	/**
	 * 判断是何种类别的文件
	 */
	public static int judgeFileCategory(String extension){
		int type;
		// The string switch compares exactly and is case-sensitive, and every case includes the
		// leading dot, so ".PNG" or "png" both reach the default branch; a null extension throws
		// NullPointerException.
		switch (extension) {
		case ".png":
		case ".jpg":
		case ".jpeg":
		case ".gif":
		case ".bmp":
		case ".pcx":
		case ".tiff":
		case ".tga":
		case ".exif":
		case ".fpx":
		case ".svg":
		case ".psd":
		case ".cdr":
		case ".pcd":
		case ".dxf":
		case ".ufo":
		case ".eps":
		case ".ai":
		case ".hdri":
		case ".raw":
		case ".wmf":
		case ".flic":
		case ".emf":
		case ".ico":
			type = ConstantUtil.IMAGE_TYPE;
			break;

		case ".mp4":
		case ".mkv":
		case ".3gp":
		case ".avi":
		case ".mpg":
		case ".m4v":
		case ".flv":
		case ".mpeg4":
		case ".dat":
		case ".mov":
		case ".asf":
		case ".wmv":
		case ".navi":
		case ".f4v":
		case ".rmvb":
		case ".webm":
		case ".hddvd":
		case ".ts":
		case ".qsv":
		case ".rm":
		case ".m3u8":
			type = ConstantUtil.VIDEO_TYPE;
			break;

		case ".mp3":
		case ".cd":
		case ".wave":
		case ".aiff":
		// Here .mpeg counts as music while .mpeg4 further up counts as video.
		case ".mpeg":
		case ".midi":
		case ".wma":
		case ".realaudio":
		case ".vqf":
		case ".oggvorbis":
		case ".amr":
		case ".ape":
		case ".flac":
		case ".m4a":
		case ".aac":
		case ".wav":
		case ".caf":
			type = ConstantUtil.MUSIC_TYPE;
			break;

		case ".txt":
		case ".docx":
		case ".doc":
		case ".xml":
		case ".xlsx":
		case ".ppt":
		case ".xls":
		case ".pps":
		case ".pptx":
		case ".html":
		case ".pdf":
		case ".xlt":
		case ".dot":
		case ".xltx":
		case ".docm":
		case ".htm":
		case ".rtf":
		case ".xlsm":
		case ".dotm":
		case ".dotx":
		case ".xla":
		case ".ppsm":
		case ".potm":
		case ".mht":
		case ".csv":
		case ".pptm":
		case ".ppsx":
		case ".xltm":
		case ".potx":
		case ".pot":
		case ".wps":
			type = ConstantUtil.DOCUMENT_TYPE;
			break;

		default:
			type = ConstantUtil.OTHER_TYPE;
			break;
		}

		return type;

	}

}
