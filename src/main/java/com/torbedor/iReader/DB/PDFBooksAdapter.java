/*
 * Adds PDF files to the local book database and looks them up, keyed on the file path.
 * addBookToLocalBookStore builds a Book_PDF from a path and stamps its times and pinyin code.
 * insertOrUpdateRecord then checks DBAdapter for an existing record: a known path is updated, and
 * moved to the front when the shelf sorts by time, while a new one is inserted under a shelf
 * class. All storage goes through the DBAdapter singleton.
 */
package com.torbedor.iReader.DB;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Book_PDF;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.io.File;
import java.util.Calendar;

import rc.a0_2;

public class PDFBooksAdapter {
    public static PDFBooksAdapter instance;

    /**
     * Lazily creates the shared instance; the inner null check stops a thread that waited on the
     * lock from creating a second one.
     */
    public static PDFBooksAdapter getInstance() {
        if (instance == null) {
            synchronized (PDFBooksAdapter.class) {
                if (instance == null)
                    instance = new PDFBooksAdapter();
            }
        }
        return instance;
    }

    private void insertRecord(Book_PDF book, boolean isAutoImport) {
        BookItem item = book.toBookItem();
        // The default class is the shelf class currently selected in the general config;
        // auto-import may replace it below.
        item.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;

        if (isAutoImport) {
            // Use the parent directory name as the shelf class when it differs from the default directory
            String[] listOld = item.mFile.split("/");
            String pathNew = a0_2.g();
            String[] listNew = pathNew.split("/");
            // This fallback is compared only when the path splits into no segments, such as a path
            // made only of slashes.
            String strNew = "0";
            if (listNew.length > 0) {
                strNew = listNew[listNew.length - 1];
            }

            // Compares the file's parent directory name with the last segment of the a0_2.g()
            // path. For example, "/sdcard/Books/Novels/a.pdf" against "/sdcard/Books" compares
            // "Novels" with "Books", so the book goes under class "Novels". A bare file name, or a
            // file directly in that directory, keeps the default class.
            if (listOld.length >= 2 && !strNew.equals(listOld[listOld.length - 2])) {
                String strOld = listOld[listOld.length - 2];
                item.mClass = strOld;
                DBAdapter.getInstance().localInsertBook(item, 3);
            } else {
                DBAdapter.getInstance().insertBook(item);
            }
        } else {
            DBAdapter.getInstance().insertBook(item);
        }
    }

    private void updateRecord(Book_PDF book) {
        DBAdapter.getInstance().updateBook(book.toBookItem());
        if (BookSHUtil.isTimeSort()) {
            // A second BookItem is built here only to read its mID.
            DBAdapter.getInstance().pushBookToFirstOrder(book.toBookItem().mID);
        }
    }

    public Book_PDF addBookToLocalBookStore(String strFileName, boolean isAutoImport) {
        Book_PDF pdf = Book_PDF.convertFrom(strFileName, new BookItem(strFileName));
        File file = new File(strFileName);
        pdf.setAddedTime(Calendar.getInstance().getTime().getTime());
        pdf.setBookName(pdf.getBookName());
        pdf.setBookPath(strFileName);
        pdf.setFileIdentity(strFileName);
        pdf.setLastReadedTime(System.currentTimeMillis());
        // The pinyin code is taken from the file name alone, not the full path.
        pdf.setPinyinCode(core.getPinYinStr(file.getName()));
        insertOrUpdateRecord(pdf, isAutoImport);
        return pdf;
    }

    public void insertOrUpdateRecord(Book_PDF book, boolean isAutoImport) {
        // The path serves as the identity, matching the value addBookToLocalBookStore stores
        // through setFileIdentity.
        if (isFileIdentityExist(book.getBookPath())) {
            updateRecord(book);
        } else {
            insertRecord(book, isAutoImport);
        }
    }

    public boolean isFileIdentityExist(String fileIdentity) {
        BookItem book = DBAdapter.getInstance().queryBook(fileIdentity);
        return book != null;
    }

    public Book_PDF queryBookByPath(String fileIdentity) {
        BookItem item = DBAdapter.getInstance().queryBook(fileIdentity);
        // Returns null when no record exists for this identity.
        if (item == null)
            return null;
        return Book_PDF.convertFrom(fileIdentity, item);
    }

}
