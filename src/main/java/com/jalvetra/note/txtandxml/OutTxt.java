/*
 * Writes a readable text export of every note into a new timestamped file under /sdcard/notes.
 * writeTxt first counts all rows through the provider's whole-table URI. Only when external
 * storage is mounted and the count is positive does it open the file and write a header, a count
 * line, each folder followed by the notes whose parent is that folder's id, and finally the
 * top-level notes. The writer lives in the nWriter field, so writeFolderName and writeNoteInfo
 * work only while writeTxt has it open. The method returns true only when a file was written.
 */
package com.jalvetra.note.txtandxml;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.jalvetra.note.R;
import com.jalvetra.note.provider.ConstantsUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class OutTxt {
    private ContentResolver contentResolver;
    private Context context;
    private FileWriter nWriter;

    public OutTxt(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    public boolean writeTxt() throws IOException {
        Cursor cursor_all = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, null, null,
                ConstantsUtil.ORDER_BY);
        // The count includes folders, so a table holding only empty folders still produces a file.
        int count = cursor_all.getCount();
        cursor_all.close();

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

            if (count > 0) {
                ConstantsUtil.creatFolder();
                // The file name comes from the current moment: "24-03-05" and "09:05:07" become
                // "240305_090507", giving note_240305_090507.txt. Two exports in the same second
                // share a name, and the second overwrites the first.
                String today = ConstantsUtil.getDate() + "_" + ConstantsUtil.getTime();
                String today_new = today.replace("-", "").replace(":", "");
                String fileName = "note_" + today_new + ".txt";

                String path = "/sdcard/notes/" + fileName;
                File file = new File(path);

                if (!file.exists()) {
                    file.createNewFile();
                }
                // Passing false opens the file for overwriting rather than appending.
                nWriter = new FileWriter(file, false);

                Cursor cursor_isfolder_yes = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all,
                        ConstantsUtil.IS_FOLDER + "=?", new String[] { "yes" }, ConstantsUtil.ORDER_BY);

                int folder_file_count = cursor_isfolder_yes.getCount();

                // Counts every note, whether inside a folder or not, for the summary line; only
                // the count is needed, so the cursor closes at once.
                Cursor cursor_isfolder_no = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all,
                        ConstantsUtil.IS_FOLDER + "=?", new String[] { "no" }, ConstantsUtil.ORDER_BY);
                int all_notes_count = cursor_isfolder_no.getCount();
                cursor_isfolder_no.close();

                // 写入标题
                nWriter.write(context.getResources().getString(R.string.app_name) + "\n" + ConstantsUtil.getDate().substring(2) + "\t"
                        + ConstantsUtil.getTime() + "\n");
                nWriter.write(context.getResources().getString(R.string.notes_txt01) + folder_file_count + context.getResources().getString(R.string.notes_txt02) + all_notes_count
                        + context.getResources().getString(R.string.notes_txt03) + "\n");

                if (folder_file_count > 0) {
                    cursor_isfolder_yes.moveToFirst();
                    // The loop runs by count, and the folder cursor moves on only after that
                    // folder's notes have been written.
                    for (int i = 0; i < folder_file_count; i++) {
                        String title_name = cursor_isfolder_yes.getString(cursor_isfolder_yes.getColumnIndex(ConstantsUtil.CONTENT));
                        writeFolderName(title_name);
                        // 开始写当前文件夹下的记事
                        int id_in_folder = cursor_isfolder_yes.getInt(cursor_isfolder_yes.getColumnIndex(ConstantsUtil.ID));

                        Cursor cursor_in_folder = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all,
                                ConstantsUtil.PARENT_FOLDER + "=?", new String[] { id_in_folder + "" }, ConstantsUtil.ORDER_BY);
                        // On an empty cursor moveToFirst finds no row, and the count check below
                        // skips the loop.
                        cursor_in_folder.moveToFirst();
                        int count_in_folder = cursor_in_folder.getCount();
                        if (count_in_folder > 0) {
                            for (int j = 0; j < count_in_folder; j++) {
                                // Notes in folders print the date without the year, as in the
                                // header, while the top-level notes below print the stored date in
                                // full.
                                String conent_date_folder_no = cursor_in_folder
                                        .getString(cursor_in_folder.getColumnIndex(ConstantsUtil.UPDATE_DATE)).substring(2);
                                String conent_time_folder_no = cursor_in_folder.getString(cursor_in_folder
                                        .getColumnIndex(ConstantsUtil.UPDATE_TIME));
                                String content_no = cursor_in_folder.getString(cursor_in_folder.getColumnIndex(ConstantsUtil.CONTENT));

                                writeNoteInfo(conent_date_folder_no, conent_time_folder_no, content_no);

                                cursor_in_folder.moveToNext();
                            }
                        }
                        cursor_in_folder.close();
                        cursor_isfolder_yes.moveToNext();
                    }
                }
                cursor_isfolder_yes.close();
                // 文件夹中的记事全部写完，开始写根目录的记事

                writeFolderName(context.getResources().getString(R.string.out_txt_root_notes));
                // Two extra blank lines separate the root heading from the first root note, on top
                // of the line writeFolderName adds.
                nWriter.write("\n\n");

                // Selects only notes with parent "-1"; folders are left out because they were
                // already written as headings above.
                Cursor cursor_no_folder_root = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all,
                        ConstantsUtil.rootSelection, null, ConstantsUtil.ORDER_BY);

                int count_root = cursor_no_folder_root.getCount();
                if (count_root > 0) {
                    cursor_no_folder_root.moveToFirst();
                    for (int i = 0; i < count_root; i++) {
                        String conent_time_no_folder = cursor_no_folder_root.getString(cursor_no_folder_root.getColumnIndex(ConstantsUtil.UPDATE_TIME));
                        String conent_date_no_folder = cursor_no_folder_root.getString(cursor_no_folder_root.getColumnIndex(ConstantsUtil.UPDATE_DATE));
                        String conent_no_folder = cursor_no_folder_root.getString(cursor_no_folder_root.getColumnIndex(ConstantsUtil.CONTENT));

                        writeNoteInfo(conent_date_no_folder, conent_time_no_folder, conent_no_folder);

                        cursor_no_folder_root.moveToNext();
                    }
                }
                cursor_no_folder_root.close();

                // Flushing and closing before returning true makes sure the file holds all the
                // text when the caller reads it.
                nWriter.flush();
                nWriter.close();

                return true;
            }
        }
        return false;
    }

    /**
     * Writes a heading block: a dotted rule, the name indented by one space, another rule, and a
     * line holding a single space.
     */
    private void writeFolderName(String title_name) throws IOException {
        nWriter.write("............\n");
        nWriter.write(" " + title_name + "\n");
        nWriter.write("............\n");
        nWriter.write(" \n");
    }

    /**
     * Writes one note: the date and time separated by a tab, then the content followed by a blank
     * line.
     */
    private void writeNoteInfo(String conent_date_no_folder, String conent_time_no_folder, String conent_no_folder) throws IOException {
        nWriter.write(conent_date_no_folder + "\t" + conent_time_no_folder + "\n");
        nWriter.write(conent_no_folder + "\n\n");
    }

}
