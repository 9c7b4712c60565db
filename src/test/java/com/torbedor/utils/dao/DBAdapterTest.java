/*
 * Runs DBAdapter against the app's shortstory.db and checks books, collections, auto-buy
 * collections and cartoon open-mode rows. Every test gets a fresh adapter and helper, because
 * setUp clears both statics before getInstance opens the database on the current test Application.
 * tearDown closes the adapter and clears the helper again.
 */
package com.torbedor.utils.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.dao.catooon.CartoonOpenType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The bookshelf store on the app's shortstory.db: books, collections, auto-buy collections and
 * the cartoon open mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private Application app;
    private DBAdapter db;

    @Before
    public void setUp() {
        // The Application for this test, whose data directory holds the database.
        app = RuntimeEnvironment.getApplication();
        // The Application sets this in attachBaseContext; set again so the store opens on this
        // test's app even if another Application stands in.
        ContextUtils.init(app);
        // Each test has its own app data directory: drop the singletons of an earlier test.
        DBHelper.instance = null;
        // The adapter is cleared after the helper, so the getInstance call below builds both anew
        // on this test's database.
        DBAdapter.mAdapter = null;
        db = DBAdapter.getInstance();
    }

    @After
    public void tearDown() {
        // Closes whatever adapter getInstance now gives. The helper is then cleared so the next
        // setUp opens nothing left over from this test.
        DBAdapter.getInstance().close();
        DBHelper.instance = null;
    }

    private static BookItem book(String path, long bookId, String collectionId) {
        // The display name is derived from the path: "《First》.txt" reads back as "First", with the
        // title marks and the extension dropped.
        BookItem item = new BookItem(path);
        item.mBookID = bookId;
        item.collectionID = collectionId;
        return item;
    }

    @Test
    public void booksAreStoredAndFoundByIdPathAndCollection() {
        // The file exists right after getInstance, so getting the adapter is enough to create the
        // database.
        assertTrue(app.getDatabasePath("shortstory.db").exists());

        BookItem first = book("/sdcard/iReader/books/《First》.txt", 1001, "c1");
        first.mReadPosition = "chap3";
        // insertBook returns the new row id on success, so a value above 0 means a row was
        // written.
        assertTrue(db.insertBook(first) > 0);
        assertTrue(db.insertBook(book("/sdcard/iReader/books/Second.txt", 1002, "c1")) > 0);
        assertTrue(db.insertBook(book("/sdcard/iReader/books/Third.txt", 1003, "c2")) > 0);
        // path is UNIQUE: a second row for the same file is refused
        assertEquals(-1, db.insertBook(book("/sdcard/iReader/books/Second.txt", 2002, "c9")));

        // the lookup ShortStoryLauncher makes to resume reading
        BookItem found = db.queryBookById(1001);
        assertEquals("First", found.mName);
        assertEquals("chap3", found.mReadPosition);
        assertEquals("c1", found.collectionID);
        // queryBook with a number looks up the row id (mID), not the book id.
        assertEquals(1001, db.queryBook(found.mID).mBookID);
        assertEquals(1002, db.queryBookByPath("/sdcard/iReader/books/Second.txt").mBookID);
        // The path "/nowhere" matches no row, yet the book is found by its id string "1003".
        assertEquals(1003, db.queryBook("/nowhere", "1003").mBookID);
        assertEquals(2, db.queryBookByCollectionId("c1").size());
        assertEquals(3, db.queryALLBook().size());

        // something absent
        assertNull(db.queryBookById(4242));
        assertNull(db.queryBookByPath("/sdcard/iReader/books/Missing.txt"));
        assertEquals(0, db.queryBookByCollectionId("none").size());

        // update by row id; title marks are stripped again
        found.mName = "《Renamed》";
        found.mReadPosition = "chap9";
        // updateBook matches on the row id and returns the number of rows changed, here 1.
        assertEquals(1, db.updateBook(found));
        // The name is stored without title marks on update as well as on insert.
        assertEquals("Renamed", db.queryBookById(1001).mName);
        assertEquals("chap9", db.queryBookById(1001).mReadPosition);

        // the rows are on disk: a new adapter after close still sees them
        db.close();
        // A new adapter reads the same three rows back from the file.
        assertEquals(3, DBAdapter.getInstance().queryALLBook().size());
        // and the closed adapter itself opens again
        db.open();
        assertEquals(1002, db.queryBookByPath("/sdcard/iReader/books/Second.txt").mBookID);
    }

    @Test
    public void booksAreDeletedByIdPathAndCollection() {
        db.insertBook(book("/b/a.txt", 1, "c1"));
        db.insertBook(book("/b/b.txt", 2, "c1"));
        db.insertBook(book("/b/c.txt", 3, "c2"));
        db.insertBook(book("/b/d.txt", 4, "c1"));

        assertTrue(db.deleteBookByBookId(1));
        // Deleting an id that is already gone returns false rather than failing.
        assertFalse(db.deleteBookByBookId(1));
        assertTrue(db.deleteBookByBookPath("/b/c.txt"));
        assertFalse(db.deleteBookByBookPath("/b/none.txt"));
        // After book 1 is deleted, c1 still holds books 2 and 4, so the count is 2. An empty id
        // returns -1 and deletes nothing.
        assertEquals(2, db.deleteBookByCollectionId("c1"));
        assertEquals(-1, db.deleteBookByCollectionId(""));
        // Books 1, 3, 2 and 4 have all been removed by the three kinds of delete.
        assertEquals(0, db.queryALLBook().size());
    }

    @Test
    public void collectionsAndAutoBuyCollections() {
        CollectionItem c = new CollectionItem();
        c.collectionId = "c1";
        c.collectionName = "Series";
        c.totalBookNum = 3;
        c.currentBookPath = "/b/a.txt";
        // insertCollection returns 0 or more on success and -1 when the id is already there.
        assertTrue(db.insertCollection(c) >= 0);
        // collectionid is the key: the same id again is refused
        assertEquals(-1, db.insertCollection(c));
        c.totalBookNum = 5;
        c.currentBookIndex = 2;
        // The update is keyed on collectionId. Fields left unchanged, such as currentBookPath,
        // still read back as before.
        assertEquals(1, db.updateCollection(c));
        CollectionItem read = db.queryCollection("c1");
        assertEquals("Series", read.collectionName);
        assertEquals(5, read.totalBookNum);
        assertEquals(2, read.currentBookIndex);
        assertEquals("/b/a.txt", read.currentBookPath);
        assertEquals(1, db.queryALLCollection().size());
        assertNull(db.queryCollection("c404"));
        // deleteCollection returns the number of rows removed.
        assertEquals(1, db.deleteCollection("c1"));
        assertNull(db.queryCollection("c1"));

        CollectionAutoBuyItem auto = new CollectionAutoBuyItem();
        auto.collectionId = "c7";
        auto.collectionName = "Auto";
        // Auto-buy collections follow the same pattern: insert, update by collectionId, query,
        // then delete.
        assertTrue(db.insertAutoBuyCollection(auto) >= 0);
        auto.coverPath = "/cover/c7.jpg";
        assertEquals(1, db.updateAutoBuyCollection(auto));
        assertEquals("/cover/c7.jpg", db.queryAutoBuyCollection("c7").coverPath);
        assertEquals(1, db.queryALLAutoBuyCollection().size());
        assertNull(db.queryAutoBuyCollection("c8"));
        assertEquals(1, db.deleteAutoBuyCollection("c7"));
        ArrayList<CollectionAutoBuyItem> left = db.queryALLAutoBuyCollection();
        assertEquals(0, left.size());
    }

    private static CartoonOpenType openType(String bookId, int screenMode, int custom) {
        // Initial open type and read type are fixed at 1 and 3, so only the book id, screen mode
        // and custom type differ between rows.
        CartoonOpenType t = new CartoonOpenType();
        t.mBookId = bookId;
        t.mScreenMode = screenMode;
        t.mInitialOpenType = 1;
        t.mCustomOpenType = custom;
        t.mReadType = 3;
        return t;
    }

    @Test
    public void cartoonOpenModeKeepsOneRowPerBookAndScreenMode() {
        assertNull(db.queryCartoonOpenType("77", true));

        db.insertOpenModeAC(openType("77", 1, 4));
        // This replaces the row for book 77 in screen mode 1, so the query returns custom type 5,
        // not 4.
        db.insertOpenModeAC(openType("77", 1, 5));
        db.insertOpenModeAC(openType("77", 2, 6));
        db.insertOpenModeAC(openType("78", 1, 7));

        // The boolean picks the screen mode: true reads mode 1 and false reads mode 2, as the
        // checks here and two lines down show.
        CartoonOpenType portrait = db.queryCartoonOpenType("77", true);
        assertNotNull(portrait);
        assertEquals("77", portrait.mBookId);
        assertEquals(5, portrait.mCustomOpenType);
        assertEquals(3, portrait.mReadType);
        assertEquals(1, portrait.mScreenMode);
        assertEquals(6, db.queryCartoonOpenType("77", false).mCustomOpenType);

        // Removes both screen modes of book 77 and leaves book 78 in place.
        db.deleteOpenType("77");
        assertNull(db.queryCartoonOpenType("77", true));
        assertNull(db.queryCartoonOpenType("77", false));
        assertEquals(7, db.queryCartoonOpenType("78", true).mCustomOpenType);

        // Removes every open-mode row.
        db.clearOpenModeAC();
        assertNull(db.queryCartoonOpenType("78", true));
    }
}
