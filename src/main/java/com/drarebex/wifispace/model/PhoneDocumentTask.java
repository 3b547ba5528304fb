/*
 * Builds the list of document files shown for the phone on a background thread. doInBackground
 * clears the shared editBeans list and walks ConstantUtil.PATH_DOCUMENT depth-first, keeping each
 * file whose lower-cased extension equals the name of a TextType constant. onPostExecute then
 * sorts the list newest first on the main thread and hands it to the response, and it skips both
 * steps when no response was given. getDocumentListData fills the same editBeans list from a
 * MediaStore query by MIME type and extension, but doInBackground does not call it, so it has to
 * be called separately and before the list is read.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.interfaces.PhoneDocumentResponse;
import com.drarebex.wifispace.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneDocumentTask extends
        AsyncTask<String, Void, List<PhoneDocument>> {


    private PhoneDocumentResponse phoneDocumentResponse;
    /**
     * Shared by the directory walk and the MediaStore query, and returned as is from
     * doInBackground; doInBackground clears it first, so each run starts empty.
     */
    List<PhoneDocument> editBeans = new ArrayList<>();
    private Context context;
    long startTime;

    public PhoneDocumentTask(Context context, PhoneDocumentResponse phoneDocumentResponse) {
        this.phoneDocumentResponse = phoneDocumentResponse;
        this.context = context;
    }

    @Override
    protected List<PhoneDocument> doInBackground(String... params) {
        LogUtil.e("phoneJob", "PhoneDocument  is start");
        // Captured on the background thread and read in onPostExecute to log the run time, with
        // nanoseconds divided by 1000000 to give milliseconds.
        startTime = System.nanoTime();
        editBeans.clear();
        readFile();

        return editBeans;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<PhoneDocument> editBeans) {
        super.onPostExecute(editBeans);
        LogUtil.e("phoneJob", "PhoneDocument  is done");
        long consumingTime = System.nanoTime() - startTime;
        LogUtil.e("phoneJob", "PhoneDocument  cost time: " + consumingTime / 1000000 + "毫秒");
        if (phoneDocumentResponse != null) {
            // Sorts by date descending, e.g. dates 100 and 200 put the 200 entry first; equal
            // dates compare as 0, so their order from the walk is kept.
            Collections.sort(editBeans, new Comparator<PhoneDocument>() {
                @Override
                public int compare(PhoneDocument o1, PhoneDocument o2) {
                    int compareResult = 0;
                    long date1 = o1.getDate();
                    long date2 = o2.getDate();
                    if (date1 < date2) {
                        compareResult = 1;
                    } else if (date1 == date2) {
                        compareResult = 0;
                    } else if (date1 > date2) {
                        compareResult = -1;
                    }
                    return compareResult;
                }
            });

            phoneDocumentResponse.onResponse(editBeans);

        }
    }


    private void readFile() {

        // listFiles returns null when the path is missing or is not a directory, and the loop
        // guard below then turns that into an empty result.
        File[] file = new File(ConstantUtil.PATH_DOCUMENT).listFiles();
        readFile(file);
    }


    private void readFile(File[] file) {

        for (int i = 0; file != null && i < file.length; i++) {


            // Text after the last dot, lower-cased; a name with no dot keeps the whole name, which
            // then matches a type only if it equals a constant name.
            String typeStr = file[i].getName().substring(file[i].getName().lastIndexOf(".") + 1);
            typeStr = typeStr.toLowerCase();//转为小写

            PhoneDocument editBean;


            // Recurses into sub-folders before the type check, so files are added depth-first;
            // isFile in the check below keeps the directory itself out of the list.
            if (file[i].isDirectory()) {
                File[] newFileList = new File(file[i].getAbsolutePath()).listFiles();
                readFile(newFileList);
            }
            for (TextType text : TextType.values()) {


                // A file is added at most once because of the break below, and only if its
                // lower-cased extension equals a TextType constant name.
                if (file[i].isFile() && typeStr.equals(text.toString())) {
                    editBean = new PhoneDocument();

                    // The icon checks use the original-case name, so "A.PDF" is listed as pdf but
                    // gets no icon here; types without a branch, such as xls, also keep the
                    // PhoneDocument default.
                    if (file[i].getName().endsWith(".txt")) {
                        editBean.setBitmap(R.drawable.icon_txt);
                    } else if (file[i].getName().endsWith(".word")) {

                        editBean.setBitmap(R.drawable.icon_doc);

                    } else if (file[i].getName().endsWith(".pdf")) {

                        editBean.setBitmap(R.drawable.icon_pdf);

                    } else if (file[i].getName().endsWith(".doc") || file[i].getName().endsWith(".docx")) {

                        editBean.setBitmap(R.drawable.icon_doc);
                    }
                    editBean.setTitle(file[i].getName());
                    editBean.setPath(file[i].toString());
                    editBean.setType(text.toString());
                    // File.lastModified gives milliseconds, which is the value the sort in
                    // onPostExecute compares.
                    editBean.setDate(file[i].lastModified());
                    editBean.setSize(file[i].length());
                    editBeans.add(editBean);
                    break;
                }

            }


        }

    }

    public void getDocumentListData() {

        String[] projections = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA};
        // The query has seventeen placeholders joined with "or", matched one to one by the
        // seventeen MIME types in selectionArs below.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "= ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";

        String[] selectionArs = new String[]{
                "text/plain",//-txt
                "application/msword",//-doc
                "text/html",//-html
                "application/pdf",//-pdf
                "application/vnd.ms-powerpoint",//-ppt
                "application/vnd.ms-excel",//-xls
                "application/vnd.ms-works",//-wps
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",//docx
                "application/vnd.openxmlformats-officedocument.wordprocessingml.template",//-dotx
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",//-pptx
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow",//-ppsx
                "application/vnd.openxmlformats-officedocument.presentationml.template",//-potx
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",//-xlsx
                "application/vnd.openxmlformats-officedocument.spreadsheetml.template",//-xltx
                "text/comma-separated-values",//-csv
                "application/vnd.ms-word.document.12",
                "application/vnd.ms-word.document.macroEnabled.12",//-docm

        };

        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projections, selection, selectionArs, null, null);
        if (cursor == null) {
            return;
        }

        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
        int data_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        int size_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        int dateModified_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);

        PhoneDocument phoneDocument;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(data_index);
                //check this file has extension
                int position_do = path == null ? -1 : path.lastIndexOf(".");
                if (position_do == -1) {
                    continue;
                }

                // The extension comparison is case-sensitive except for the separate "CSV" branch,
                // so "report.DOC" falls to the final else and is skipped.
                String t = path.substring(position_do + 1, path.length());
                String type = "";
                if (t.equals("doc")) {
                    type = "doc";
                } else if (t.equals("docx")) {
                    type = "docx";
                } else if (t.equals("xls")) {
                    type = "xls";
                } else if (t.equals("ppt")) {
                    type = "ppt";
                } else if (t.equals("txt")) {
                    type = "txt";
                } else if (t.equals("pdf")) {
                    type = "pdf";
                } else if (t.equals("xml")) {
                    type = "xml";
                } else if (t.equals("xlsx")) {
                    type = "xlsx";
                } else if (t.equals("xls")) {
                    type = "xls";
                } else if (t.equals("pps")) {
                    type = "pps";
                } else if (t.equals("pptx")) {
                    type = "pptx";
                } else if (t.equals("html")) {
                    type = "html";
                } else if (t.equals("xlt")) {
                    type = "xlt";
                } else if (t.equals("dot")) {
                    type = "dot";
                } else if (t.equals("xltx")) {
                    type = "xltx";
                } else if (t.equals("docm")) {
                    type = "docm";
                } else if (t.equals("htm")) {
                    type = "htm";
                } else if (t.equals("rtf")) {
                    type = "rtf";
                } else if (t.equals("xlsm")) {
                    type = "xlsm";
                } else if (t.equals("dotm")) {
                    type = "dotm";
                } else if (t.equals("dotx")) {
                    type = "dotx";
                } else if (t.equals("xla")) {
                    type = "xla";
                } else if (t.equals("potm")) {
                    type = "potm";
                } else if (t.equals("mht")) {
                    type = "mht";
                } else if (t.equals("csv")) {
                    type = "csv";
                } else if (t.equals("CSV")) {
                    type = "CSV";
                } else if (t.equals("pptm")) {
                    type = "pptm";
                } else if (t.equals("ppsx")) {
                    type = "ppsx";
                } else if (t.equals("xltm")) {
                    type = "xltm";
                } else if (t.equals("potx")) {
                    type = "potx";
                } else if (t.equals("pot")) {
                    type = "pot";
                } else if (t.equals("wps")) {
                    type = "wps";
                } else {
                    continue;
                }
                //check path contains a separator
                int position_x = path.lastIndexOf(File.separator);
                // A path with no separator is skipped, because the title is the text after the
                // last separator.
                if (position_x == -1) {
                    continue;
                }

                File file = new File(path);
                long size = cursor.getLong(size_index);
                // Only rows that still exist as files on disk and have a size above zero are kept.
                if (file.isFile() && size > 0) {
                    phoneDocument = new PhoneDocument();
                    phoneDocument.setTitle(path.substring(position_x + 1, path.length()));
                    phoneDocument.setType(type);
                    phoneDocument.setPath(path);
                    // MediaStore's DATE_MODIFIED counts seconds, unlike the milliseconds stored by
                    // readFile.
                    phoneDocument.setDate(cursor.getLong(dateModified_index));
                    phoneDocument.setSize(size);
                    editBeans.add(phoneDocument);
                }
            }
            cursor.close();
        }
    }

    /**
     * The document extensions accepted by readFile, compared by constant name through toString(),
     * so the names must stay exactly as written here.
     */
    public enum TextType {

        docx, doc, txt, xml, xlsx, ppt, xls,
        pps, pptx, html, pdf, xlt, dot, xltx,
        docm, htm, rtf, xlsm, dotm, dotx, xla,
        ppsm, potm, mht, csv, CSV, pptm, ppsx,
        xltm, potx, pot, wps
    }


    public interface CallBack {
        void callBack(List<PhoneDocument> callData);
    }

}
