/*
 * Sorts the device's document, image, music and video lists newest first and hands them, with
 * their counts, to the application object; it also maps bare extensions to four numbered types and
 * formats sizes and dates. Each entry carries its year, month abbreviation, day and time as
 * strings. getMonth turns the abbreviation into 1 to 12 for the comparators, and setModelYear
 * picks a year for a month and day that come without one, judged against the current date. The
 * comparators read these fields with Integer.parseInt, so a non-numeric year, day or time throws
 * NumberFormatException in the middle of a sort.
 */
package com.drarebex.wifispace.util;

import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtil {
    /**
     * Codes returned by isFileType, which returns 0 when no group matches.
     */
    public static final int TYPE_TXT = 1; // 文档
    public static final int TYPE_PHOTO = 2; // 图片
    public static final int TYPE_MUSIC = 3; // 音频
    public static final int TYPE_VIDEO = 4; // 视频
    public static void setAllKindOfFile(List<DeviceDocument> editList,
										List<DeviceImage> photoList, List<DeviceMusic> musicList,
										List<DeviceVideo> videoList) {
        // The casts need every argument to be an ArrayList at run time; any other List type throws
        // ClassCastException before anything is sorted or stored.
        ArrayList<DeviceDocument> editSbList = (ArrayList<DeviceDocument>) editList;
        ArrayList<DeviceImage> photoSbList = (ArrayList<DeviceImage>) photoList;
        ArrayList<DeviceMusic> musicSbList = (ArrayList<DeviceMusic>) musicList;
        ArrayList<DeviceVideo> videoSbList = (ArrayList<DeviceVideo>) videoList;

        // 获取全局数据，可以对数据进行操作，然后返回
        MyApplication myApplication = MyApplication.getMyApplication();

        // 编辑文档集合
        Collections.sort(editSbList, new DocumentSort());
        // Each list is sorted in place before it is passed on, so the application receives it
        // already in newest-first order, and the count set on the next line is that list's size.
        myApplication.setEditSbList(editSbList);
        MyApplication.wifiDevice.setDocumentNum(editSbList.size());

        // 照片集合
        Collections.sort(photoSbList, new ImageSort());
        myApplication.setPhotoSbList(photoSbList);
        MyApplication.wifiDevice.setImageNum(photoSbList.size());

        // 音频文件集合
        Collections.sort(musicSbList, new MusicSort());
        myApplication.setMusicSbList(musicSbList);
        MyApplication.wifiDevice.setMusicNum(musicSbList.size());

        // 视频文件集合
        Collections.sort(videoSbList, new VideoSort());
        myApplication.setVdieoSbList(videoSbList);
        MyApplication.wifiDevice.setVideoNum(videoSbList.size());
    }

    /**
     * Orders documents newest first: a negative result puts o1 ahead when its year is larger, and
     * ties fall through to month, day and time in the same direction. Example: years 2023 and 2021
     * return -1, so the 2023 entry is placed before the 2021 one.
     */
    static class DocumentSort implements Comparator<DeviceDocument> {
        @Override
        public int compare(DeviceDocument o1, DeviceDocument o2) {
            int yearO1 = Integer.parseInt(o1.getYear());
            int yearO2 = Integer.parseInt(o2.getYear());
            // 根据年份判断，如果年份相同，则再判断月份；不同，则按年份先后顺序排
            if (yearO1 < yearO2) {
                return 1;
            }
            else if (yearO1 > yearO2) {
                return -1;
            }
            else {// 判断月份的前后顺序，需要设置转换
                // Month text goes through getMonth, and unknown text becomes 0, so such an entry
                // sorts after every named month of the same year.
                int monO1 = getMonth(o1.getMonth());
                int monO2 = getMonth(o2.getMonth());
                if (monO1 < monO2) {
                    return 1;
                }
                else if (monO1 > monO2) {
                    return -1;
                }

                if (monO1 != monO2) {
                    return 0;
                }

                // 月份相同的判断日期
                int dayO1 = Integer.parseInt(o1.getDay());
                int dayO2 = Integer.parseInt(o2.getDay());
                if (dayO1 < dayO2) {
                    return 1;
                }
                else if (dayO1 > dayO2) {
                    return -1;
                }

                if (dayO1 != dayO2) {
                    return 0;
                }

                // 日期相同，比较时间
                int timeO1 = Integer.parseInt(o1.getTime().replace(":", ""));
                int timeO2 = Integer.parseInt(o2.getTime().replace(":", ""));
                if (timeO1 < timeO2) {
                    return 1;
                }
                else if (timeO1 > timeO2) {
                    return -1;
                }

                if (timeO1 != timeO2) {
                    return 0;
                }

            }
            // Entries equal in all four fields give 0, and Collections.sort is stable, so they
            // keep the relative order they had in the input list.
            return 0;
        }

    }

    /**
     * Uses the same newest-first rule as DocumentSort, here over the fields of DeviceImage.
     */
    static class ImageSort implements Comparator<DeviceImage> {
        // 格式化图像文件，日期排序
        @Override
        public int compare(DeviceImage o1, DeviceImage o2) {
            int yearO1 = Integer.parseInt(o1.getYear());
            int yearO2 = Integer.parseInt(o2.getYear());
            // 根据年份判断，如果年份相同，则再判断月份；不同，则按年份先后顺序排
            if (yearO1 < yearO2) {
                return 1;
            }
            else if (yearO1 > yearO2) {
                return -1;
            }
            else {// 判断月份的前后顺序，需要设置转换
                int monO1 = getMonth(o1.getMonth());
                int monO2 = getMonth(o2.getMonth());
                if (monO1 < monO2) {
                    return 1;
                }
                else if (monO1 > monO2) {
                    return -1;
                }

                if (monO1 != monO2) {
                    return 0;
                }

                // 月份相同的判断日期
                int dayO1 = Integer.parseInt(o1.getDay());
                int dayO2 = Integer.parseInt(o2.getDay());
                if (dayO1 < dayO2) {
                    return 1;
                }
                else if (dayO1 > dayO2) {
                    return -1;
                }

                if (dayO1 != dayO2) {
                    return 0;
                }

                // 日期相同，比较时间
                int timeO1 = Integer.parseInt(o1.getTime().replace(":", ""));
                int timeO2 = Integer.parseInt(o2.getTime().replace(":", ""));
                if (timeO1 < timeO2) {
                    return 1;
                }
                else if (timeO1 > timeO2) {
                    return -1;
                }

                if (timeO1 != timeO2) {
                    return 0;
                }

            }
            return 0;
        }

    }

    /**
     * Uses the same newest-first rule, over the fields of DeviceVideo.
     */
    static class VideoSort implements Comparator<DeviceVideo> {
        public int compare(DeviceVideo o1, DeviceVideo o2) {
            int yearO1 = Integer.parseInt(o1.getYear());
            int yearO2 = Integer.parseInt(o2.getYear());
            // 根据年份判断，如果年份相同，则再判断月份；不同，则按年份先后顺序排
            if (yearO1 < yearO2) {
                return 1;
            }
            else if (yearO1 > yearO2) {
                return -1;
            }
            else {// 判断月份的前后顺序，需要设置转换
                int monO1 = getMonth(o1.getMonth());
                int monO2 = getMonth(o2.getMonth());
                if (monO1 < monO2) {
                    return 1;
                }
                else if (monO1 > monO2) {
                    return -1;
                }

                if (monO1 != monO2) {
                    return 0;
                }

                // 月份相同的判断日期
                int dayO1 = Integer.parseInt(o1.getDay());
                int dayO2 = Integer.parseInt(o2.getDay());
                if (dayO1 < dayO2) {
                    return 1;
                }
                else if (dayO1 > dayO2) {
                    return -1;
                }

                if (dayO1 != dayO2) {
                    return 0;
                }

                // 日期相同，比较时间
                int timeO1 = Integer.parseInt(o1.getTime().replace(":", ""));
                int timeO2 = Integer.parseInt(o2.getTime().replace(":", ""));
                if (timeO1 < timeO2) {
                    return 1;
                }
                else if (timeO1 > timeO2) {
                    return -1;
                }

                if (timeO1 != timeO2) {
                    return 0;
                }
            }
            return 0;
        }

    }

    /**
     * Uses the same newest-first rule, over the fields of DeviceMusic.
     */
    static class MusicSort implements Comparator<DeviceMusic> {
        public int compare(DeviceMusic o1, DeviceMusic o2) {
            int yearO1 = Integer.parseInt(o1.getYear());
            int yearO2 = Integer.parseInt(o2.getYear());
            // 根据年份判断，如果年份相同，则再判断月份；不同，则按年份先后顺序排
            if (yearO1 < yearO2) {
                return 1;
            }
            else if (yearO1 > yearO2) {
                return -1;
            }
            else {// 判断月份的前后顺序，需要设置转换
                int monO1 = getMonth(o1.getMonth());
                int monO2 = getMonth(o2.getMonth());
                if (monO1 < monO2) {
                    return 1;
                }
                else if (monO1 > monO2) {
                    return -1;
                }

                if (monO1 != monO2) {
                    return 0;
                }

                // 月份相同的判断日期
                int dayO1 = Integer.parseInt(o1.getDay());
                int dayO2 = Integer.parseInt(o2.getDay());
                if (dayO1 < dayO2) {
                    return 1;
                }
                else if (dayO1 > dayO2) {
                    return -1;
                }
                if (dayO1 != dayO2) {
                    return 0;
                }

                // 日期相同，比较时间
                int timeO1 = Integer.parseInt(o1.getTime().replace(":", ""));
                int timeO2 = Integer.parseInt(o2.getTime().replace(":", ""));
                if (timeO1 < timeO2) {
                    return 1;
                }
                else if (timeO1 > timeO2) {
                    return -1;
                }
                if (timeO1 != timeO2) {
                    return 0;
                }
            }
            return 0;

        }
    }

    // / 将月份转化为数字，方便后期的比较和排序
    public static int getMonth(String mon) {
        // Matches three-letter English abbreviations and ignores case, so "jan", "JAN" and "Jan"
        // all give 1. Any other text, including a full name such as "January", matches no branch
        // and leaves 0. A null argument throws NullPointerException from compareToIgnoreCase.
        int imon = 0;
        if (mon.compareToIgnoreCase("Jan") == 0) {
            imon = 1;
        }
        else if (mon.compareToIgnoreCase("Feb") == 0) {
            imon = 2;
        }
        else if (mon.compareToIgnoreCase("Mar") == 0) {
            imon = 3;
        }
        else if (mon.compareToIgnoreCase("Apr") == 0) {
            imon = 4;
        }
        else if (mon.compareToIgnoreCase("May") == 0) {
            imon = 5;
        }
        else if (mon.compareToIgnoreCase("Jun") == 0) {
            imon = 6;
        }
        else if (mon.compareToIgnoreCase("Jul") == 0) {
            imon = 7;
        }
        else if (mon.compareToIgnoreCase("Aug") == 0) {
            imon = 8;
        }
        else if (mon.compareToIgnoreCase("Sep") == 0) {
            imon = 9;
        }
        else if (mon.compareToIgnoreCase("Oct") == 0) {
            imon = 10;
        }
        else if (mon.compareToIgnoreCase("Nov") == 0) {
            imon = 11;
        }
        else if (mon.compareToIgnoreCase("Dec") == 0) {
            imon = 12;
        }
        return imon;
    }

    /**
     * isFileType compares these constant names with the extension, which has no leading dot, and
     * the comparison is case-sensitive; csv and CSV are both listed so that either spelling
     * matches.
     */
    public enum TextType {
        docx, doc, txt, xml, xlsx, ppt, xls, pps, pptx, html, pdf, xlt, dot, xltx, docm, htm, rtf, xlsm, dotm, dotx, xla, ppsm, potm, mht, csv, CSV, pptm, ppsx, xltm, potx, pot
    }

    /**
     * Only lowercase names appear here, so an extension such as "MP3" matches nothing in this
     * group.
     */
    public enum MusicType {
        mp3, m4a, flac, acc, wav, caf, ape, aac
    }

    /**
     * mp4 and mov are listed in both lowercase and uppercase; any other capitalisation misses.
     */
    public enum VideoType {
        mp4, mpg, mov, MOV ,MP4, avi, m4v, mkv, rmvb, wmv, flv, ts, rm, m3u8
    }

    /**
     * This set is much smaller than the image list in FileTypeUtil: "tiff" or "svg", for example,
     * make isFileType return 0.
     */
    public enum PhotoType {
        jpg, jpeg, png, gif, bmp
    }

    // 判断是否是常用的几种类型的文件，主要根据后缀判断，图片，音视频，文档
    public static int isFileType(String ext) {
        // The groups are tried in the order text, photo, music, video, and the search stops at the
        // first name equal to ext. flags records a hit so the later groups are skipped; the first
        // check always runs, since flags starts false. Example: "png" misses every TextType,
        // matches PhotoType.png and returns 2, while "PNG" matches nothing and returns 0.
        int flag = 0;
        boolean flags = false;
        if (!flags) {
            for (TextType textType : TextType.values()) {
                if (ext.equals(textType.toString())) {
                    flags = true;
                    flag = FileUtil.TYPE_TXT;
                    break;
                }
            }
        }
        if (!flags) {
            for (PhotoType photoType : PhotoType.values()) {
                if (ext.equals(photoType.toString())) {
                    flags = true;
                    flag = FileUtil.TYPE_PHOTO;
                    break;
                }
            }
        }

        if (!flags) {
            for (MusicType musicType : MusicType.values()) {
                if (ext.equals(musicType.toString())) {
                    flags = true;
                    flag = FileUtil.TYPE_MUSIC;
                    break;
                }
            }
        }

        if (!flags) {
            for (VideoType videoType : VideoType.values()) {
                if (ext.equals(videoType.toString())) {
                    flags = true;
                    flag = FileUtil.TYPE_VIDEO;
                    break;
                }
            }
        }
        // 3gp is checked here because a Java enum constant cannot start with a digit; both the
        // lowercase and the uppercase spelling give TYPE_VIDEO.
        if (!flags && (ext.equals("3gp") || ext.equals("3GP"))) {
            flag = FileUtil.TYPE_VIDEO;
        }
        return flag;
    }

    /**
     * 将文件大小处理，让人比较容易看
     */
    public static String getSize(long fileS) {
        // 定义返回值
        String fileSizeString;
        // Each unit is 1024 of the one below, and every division truncates. Below 1024 the size
        // prints in bytes, e.g. 512 gives "512B"; kilobytes print as whole numbers, so 1536 gives
        // "1KB".
        if (fileS < 1024) {
            fileSizeString = String.valueOf(fileS) + "B";
        }
        else {
            long kbValue = fileS / 1024;
            if (kbValue < 1024) {
                fileSizeString = String.valueOf(kbValue) + "KB";
            }
            else {
                long mbValue = kbValue / 1024;
                if (mbValue < 1024) {
                    // 保留两位小数
                    long doValue = kbValue * 100 / 1024;
                    // doValue holds the megabytes times 100, truncated, and rightOne is its last
                    // two digits, with a leading zero added below 10. Example: 5,000,000 bytes
                    // gives kbValue 4882, doValue 488200 / 1024 = 476, and the text "4.76MB".
                    int rightOne = (int) (doValue % 100);
                    fileSizeString = String.valueOf(doValue / 100) + "."
                            + (rightOne < 10 ? "0" : "") + String.valueOf(rightOne) + "MB";
                }
                else {
                    // 1T是1024G
                    long doValue = mbValue * 100 / 1024;
                    // Gigabytes come from the already truncated mbValue, so only whole megabytes
                    // feed the two decimals: 3221225472 bytes gives mbValue 3072, doValue 300 and
                    // "3.00GB". No larger unit follows, so larger sizes still print in GB.
                    fileSizeString = String.valueOf(doValue / 100) + "."
                            + (doValue % 100 < 10 ? "0" : "") + String.valueOf((doValue % 100)) + "GB";
                }
            }
        }
        return fileSizeString;

    }

    /**
     * 格式化时间，可自定制{@link #getDate(long,String)}
     */
    public static String getDate(long lastTime) {
        // Takes the default DateFormat instance, whose short date-and-time layout depends on the
        // locale; the cast throws ClassCastException if that instance is not a SimpleDateFormat.
        SimpleDateFormat lastTimeSdf = (SimpleDateFormat) SimpleDateFormat
                .getInstance();
        return lastTimeSdf.format(lastTime);
    }

    /**
     * 格式化时间，返回年月日
     */

    public static String getMonthAndDay(long lastTime) {
        SimpleDateFormat lastTimeSdf = new SimpleDateFormat("yyyy-MM-dd");
        // format receives the long boxed as a Number and reads it as milliseconds since the epoch,
        // shown in the default time zone as a four-digit year, then a two-digit month and day,
        // joined by hyphens.
        return lastTimeSdf.format(lastTime);

    }

    /**
     * 可以设置时间格式
     *
     * @param pattern  文本化时间的格式
     */

    public static String getDate(long lastTime, String pattern) {
        // The constructor checks the pattern and throws IllegalArgumentException if it is invalid.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(lastTime);
    }

    public static int getCurrentYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // Formats the current time with a single-field pattern and parses it back to an int, so a
        // two-digit month or day such as "03" becomes 3; the next two helpers work the same way.
        return Integer.parseInt(sdf.format(new Date()));
    }

    public static int getCurrentMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return Integer.parseInt(sdf.format(new Date()));
    }

    public static int getCurrentDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return Integer.parseInt(sdf.format(new Date()));
    }

    public static String transDate(String year, String month, String day) {
        // Matching is exact and case-sensitive, unlike getMonth, so "jan" leaves smonth null, and
        // string concatenation then writes the text null in the month slot; a null month throws
        // NullPointerException from the switch.
        String smonth = null;
        switch (month) {
            case "Jan":
                smonth = "1";
                break;
            case "Feb":
                smonth = "2";
                break;
            case "Mar":
                smonth = "3";
                break;
            case "Apr":
                smonth = "4";
                break;
            case "May":
                smonth = "5";
                break;
            case "Jun":
                smonth = "6";
                break;
            case "Jul":
                smonth = "7";
                break;
            case "Aug":
                smonth = "8";
                break;
            case "Sep":
                smonth = "9";
                break;
            case "Oct":
                smonth = "10";
                break;
            case "Nov":
                smonth = "11";
                break;
            case "Dec":
                smonth = "12";
                break;
        }
        // The month is not zero-padded and the day is copied unchanged, so for year Y, "Mar" and
        // day "07" give Y-3-07.
        return year + "-" + smonth + "-" + day;
    }

    public static String setModelYear(String model_month, String model_day) {
        // 将月份转为数据类型
        int MonthNum = getMonth(model_month);
        String yearNum = "";
        int currentMonth = getCurrentMonth();
        // An unknown month name becomes 0 in getMonth, which is below every current month, so it
        // always gets the current year.
        if (MonthNum < currentMonth) {
            yearNum = getCurrentYear() + "";
        }
        else if (MonthNum > currentMonth) {
            yearNum = (getCurrentYear() - 1) + "";
        }
        else {
            // Integer.valueOf throws NumberFormatException when the day is not numeric.
            if (Integer.valueOf(model_day) <= getCurrentDay()) {
                yearNum = getCurrentYear() + "";
            }
            else {
                yearNum = (getCurrentYear() - 1) + "";
            }
        }
        return yearNum;
    }
}
