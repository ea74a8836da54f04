/*
 * Exercises the database layer on a real SQLite file under Robolectric. SqlEngine opens a named
 * database and runs statements and queries. HADO saves objects of an HObjectForADO subclass
 * through a statement prefix and reads rows back into objects or string lists through a query. The
 * first test saves, reads, updates and deletes rows, then reopens the file to show the changes
 * were written. The second test reads rows as lists and checks that a failing insert throws and
 * leaves the row unchanged.
 */
package com.quanozo.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObjectStoreTest {
    public static class Pupil extends HObjectForADO {
        /**
         * Field names match the Pupil table's column names exactly, capital letters included.
         */
        private String Id, Name;
        private int Score;

        /**
         * Public and empty so a Pupil can be made from its class when rows are read back.
         */
        public Pupil() {
        }

        Pupil(String id, String name, int score) {
            Id = id;
            Name = name;
            Score = score;
        }

        public String getId() { return Id; }
        public void setId(String id) { Id = id; }
        public String getName() { return Name; }
        public void setName(String name) { Name = name; }
        public int getScore() { return Score; }
        public void setScore(int score) { Score = score; }
    }

    /**
     * The prefix has no VALUES part. OR REPLACE turns a second save of an existing Id into an
     * overwrite, while the same save with plain INSERT throws in listRowsAndFailedSave.
     */
    private static final String SAVE = "INSERT OR REPLACE INTO Pupil (Id,Name,Score) ";

    /** J38: SqlEngine opens a database and runs queries; HADO saves objects, reads them back, updates and deletes them. */
    @Test
    public void saveQueryUpdateDelete() {
        Context ctx = RuntimeEnvironment.getApplication();
        SqlEngine db = SqlEngine.getASqlEngine(ctx, "store.db");
        db.insert("CREATE TABLE Pupil (Id TEXT PRIMARY KEY, Name TEXT, Score INTEGER)");
        new HADO(new Pupil("p1", "Amy", 80), SAVE).serialization(ctx, db);
        // The static form saves a whole list in one call, with HADO.class naming the class used
        // for each item.
        HADO.serialization(db, new ArrayList<>(Arrays.asList(new Pupil("p2", "Ben", 95), new Pupil("p3", "Cat", 70))), HADO.class, SAVE);

        ArrayList<Pupil> all = HADO.deserialization(db, "SELECT * FROM Pupil ORDER BY Score DESC", Pupil.class, HADO.class);
        assertEquals(3, all.size());
        assertEquals("p2", all.get(0).getId());
        assertEquals("Ben", all.get(0).getName());
        assertEquals(95, all.get(0).getScore());
        assertArrayEquals(new String[]{"Amy", "Ben", "Cat"}, db.sqlOneColData("SELECT Name FROM Pupil ORDER BY Name"));
        // 80 + 95 + 70 = 245. The sum comes back as a string keyed by its alias total.
        assertEquals("245", db.sqlOneRowData("SELECT SUM(Score) AS total FROM Pupil").get("total"));

        // Saving p1 again replaces its row, so Amy 80 becomes Amy Lee 88.
        new HADO(new Pupil("p1", "Amy Lee", 88), SAVE).serialization(ctx, db);
        db.insert("UPDATE Pupil SET Score=? WHERE Id=?", new String[]{"60", "p3"});
        db.insert("DELETE FROM Pupil WHERE Id=?", new String[]{"p2"});
        db.close();

        // A fresh engine on the same file must see the replace, the update and the delete: p1 and
        // p3 remain, in Id order.
        db = SqlEngine.getASqlEngine(ctx, "store.db");
        all = HADO.deserialization(db, "SELECT * FROM Pupil ORDER BY Id", Pupil.class, HADO.class);
        assertEquals(2, all.size());
        assertEquals("Amy Lee", all.get(0).getName());
        assertEquals(88, all.get(0).getScore());
        assertEquals(60, all.get(1).getScore());
        db.close();
    }

    /** A row read as a list holds the query's columns in order; a save that fails says so. */
    @Test
    public void listRowsAndFailedSave() {
        Context ctx = RuntimeEnvironment.getApplication();
        SqlEngine db = SqlEngine.getASqlEngine(ctx, "rows.db");
        db.insert("CREATE TABLE Pupil (Id TEXT PRIMARY KEY, Name TEXT, Score INTEGER)");
        new HADO(new Pupil("p1", "Amy", 80), SAVE).serialization(ctx, db);
        // With ArrayList.class each row comes back as its values as strings, in the SELECT's
        // column order (Name, Id, Score) rather than the table's.
        ArrayList<ArrayList<String>> rows = HADO.deserialization(db, "SELECT Name,Id,Score FROM Pupil", ArrayList.class, HADO.class);
        assertEquals(Arrays.asList("Amy", "p1", "80"), rows.get(0));
        // Plain INSERT with the existing key p1 throws SQLException, and the stored name stays
        // Amy.
        assertThrows(SQLException.class, () -> new HADO(new Pupil("p1", "Ann", 90), "INSERT INTO Pupil (Id,Name,Score) ").serialization(ctx, db));
        assertArrayEquals(new String[]{"Amy"}, db.sqlOneColData("SELECT Name FROM Pupil"));
        db.close();
    }
}
