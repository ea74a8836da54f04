/*
 * Tests table sync against the stub server's Sync tables, on a port of the test's own. The XML
 * config files are packed into a temporary APK so the Syn registration can read them as assets.
 * For each body format, a download fills local Word and Level tables, and a second download merges
 * Word and replaces Level. An upload then moves Score rows to the server. Other tests check that a
 * running sync refuses a second one and that an unknown upload name is skipped. They also check
 * how HTableValue, XmlTable and the two bodies store or refuse download replies. tearDown stops
 * the server.
 */
package com.quanozo.syn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.quanozo.db.SqlEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.com.xiaeneducation.AppRun;
import stub.server.StubServer;
import stub.server.Sync;

@RunWith(RobolectricTestRunner.class)
public class TableSyncTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** J39: with each body (the default one, then SynBodyJson) a download fills the local tables and an upload sends the local rows. */
    @Test
    public void downloadAndUpload() throws Exception {
        StubServer.start(8766); // the sync URLs are the caller's: a port of its own
        Context ctx = withAssets("syn/tables.xml", "syn/download.xml", "syn/upload.xml");
        String url = "http://127.0.0.1:8766/sync/";
        String[] user = {"user", AppRun.PHONE};
        for (String body : new String[]{Syn.defaultSynBodyName, SynBodyJson.class.getName()}) {
            // The static defaultSyn is cleared so each body's pass registers without the previous
            // pass's Syn. The server's tables are reset to the same rows each time.
            ReflectionHelpers.setStaticField(Syn.class, "defaultSyn", null);
            Sync.TABLES.clear();
            Sync.Table word = new Sync.Table("Id,En,Cn"), level = new Sync.Table("Id,Name");
            word.put(Arrays.asList("w1", "cat", "猫"));
            word.put(Arrays.asList("w2", "dog", "狗"));
            level.put(Arrays.asList("l1", "Level 1"));
            Sync.TABLES.put("Word", word);
            Sync.TABLES.put("Level", level);
            // A separate database per body keeps the second pass from seeing the first pass's
            // local rows.
            String db = body + ".db";
            // The same user pair is passed for download and upload. The up and down URLs share the
            // /sync/ base.
            Syn.RegistSyn(ctx, db, body, url + "up", url + "down", 1, "syn/tables.xml", "syn/download.xml", "syn/upload.xml", user, user);
            sync(ctx, s -> s.startSynDown(new String[]{"Word", "Level"}));
            SqlEngine sql = SqlEngine.getASqlEngine(ctx, db);
            assertArrayEquals(new String[]{"猫", "狗"}, sql.sqlOneColData("SELECT Cn FROM Word ORDER BY Id"));
            assertArrayEquals(new String[]{"Level 1"}, sql.sqlOneColData("SELECT Name FROM Level"));

            // Word keeps its rows and takes what changed since its time stamp; Level comes whole
            Thread.sleep(5);
            word.put(Arrays.asList("w2", "dog", "小狗"));
            Sync.TABLES.put("Level", new Sync.Table("Id,Name"));
            Sync.TABLES.get("Level").put(Arrays.asList("l2", "Level 2"));
            // w9 exists only locally, so it can only survive if Word is merged rather than
            // refilled.
            sql.insert("INSERT INTO Word (Id,En,Cn) VALUES(?,?,?)", new String[]{"w9", "pig", "猪"});
            sync(ctx, s -> s.startSynDown(new String[]{"Word", "Level"}));
            // w1 is unchanged, w2 now reads 小狗, and the local w9 is kept, all in Id order.
            assertArrayEquals(new String[]{"猫", "小狗", "猪"}, sql.sqlOneColData("SELECT Cn FROM Word ORDER BY Id"));
            // l1 is gone locally even though it was stored before, so Level was cleared before l2
            // was added.
            assertArrayEquals(new String[]{"Level 2"}, sql.sqlOneColData("SELECT Name FROM Level"));

            sql.insert("INSERT INTO Score (Id,WordId,Points) VALUES(?,?,?)", new String[]{"s1", "w1", "5"});
            // After the upload s1 is on the server and the local Score table is empty.
            // sqlOneColData reports that as null rather than an empty array.
            sync(ctx, s -> s.startSynWithUpNameList(new String[]{"Score"}, null));
            assertEquals(Arrays.asList("s1", "w1", "5"), Sync.TABLES.get("Score").rows.get("s1"));
            assertNull(sql.sqlOneColData("SELECT Id FROM Score"));
            sql.close();
        }
    }

    /** While a sync with a plain delegate runs, a second one is refused; an upload table name not in the config is passed over. */
    @Test
    public void secondSyncRefusedAndUnknownUploadSkipped() throws Exception {
        StubServer.start(8766);
        Context ctx = withAssets("syn/tables.xml", "syn/download.xml", "syn/upload.xml");
        String url = "http://127.0.0.1:8766/sync/";
        ReflectionHelpers.setStaticField(Syn.class, "defaultSyn", null);
        Sync.TABLES.clear();
        Syn.RegistSyn(ctx, "two.db", SynBodyXml.class.getName(), url + "up", url + "down", 1, "syn/tables.xml", "syn/download.xml", "syn/upload.xml", null, null);
        SqlEngine sql = SqlEngine.getASqlEngine(ctx, "two.db");
        sql.insert("INSERT INTO Score (Id,WordId,Points) VALUES(?,?,?)", new String[]{"s1", "w1", "5"});
        boolean[] over = {false};
        // Scores is not in the upload config. It is passed over, and the callback still ends the
        // sync.
        Syn.DefaultSyn(ctx, (s, e) -> over[0] = true).startSynWithUpNameList(new String[]{"Score", "Scores"}, null);
        // While the first sync is still running, asking for the default Syn again gives null.
        assertNull(Syn.DefaultSyn(ctx, (s, e) -> { }));
        // Both the callback and the global syncing flag must clear before the server's rows are
        // read.
        AppRun.until(() -> over[0] && !Syn.getsyning());
        assertEquals(Arrays.asList("s1", "w1", "5"), Sync.TABLES.get("Score").rows.get("s1"));
        sql.close();
    }

    /** Download replies: a table cleared before it is filled is the table filled; a table not asked for is passed over;
     *  a malformed table entry or a row that cannot be stored fails the download. */
    @Test
    public void downloadRepliesFillTheTablesAsked() {
        SqlEngine sql = SqlEngine.getASqlEngine(RuntimeEnvironment.getApplication(), "reply.db");
        sql.insert("CREATE TABLE Level (Id TEXT PRIMARY KEY, Name TEXT)");
        sql.insert("INSERT INTO Level VALUES('l1','Level 1')");
        // lv's header name Lv differs from its table; tabelName points it at Level. level is the
        // header named after the table itself.
        HTableHeader lv = new HTableHeader("Lv"), level = new HTableHeader("Level");
        lv.tabelName = "Level";
        // needCleanHistory empties Level before the insert, so l1 goes and only Level 2 remains.
        lv.needCleanHistory = true;
        lv.needSaveVersion = level.needSaveVersion = false;
        HTableValue v = new HTableValue();
        v.tableHeader = lv;
        v.field = "Id,Name";
        v.rowValueList.add("'l2','Level 2'");
        v.insertToDatabase(sql);
        assertArrayEquals(new String[]{"Level 2"}, sql.sqlOneColData("SELECT Name FROM Level"));

        // downHeaderDic holds only Level, so the Unit entry is passed over. The row l3|Level 3 is
        // split on | into Id and Name and added beside l2.
        XmlTable x = new XmlTable(sql);
        x.downHeaderDic = new Hashtable<>();
        x.downHeaderDic.put("Level", level);
        assertTrue(x.parse("<aaa><t n=\"Unit\" field=\"Id\"><r>u1</r></t><t n=\"Level\" field=\"Id,Name\"><r>l3|Level 3</r></t></aaa>"));
        assertArrayEquals(new String[]{"Level 2", "Level 3"}, sql.sqlOneColData("SELECT Name FROM Level ORDER BY Id"));

        SynBodyJson json = new SynBodyJson(0, "");
        json.setTableHeaderList(new ArrayList<>(Arrays.asList(level)));
        // A Level entry with an empty ParamValues list is reported through the returned text bad
        // data! rather than by an exception.
        assertEquals("bad data!", json.handleDownloadRespond("{\"Status\":\"1\",\"SyncType\":1,\"Result\":{\"Tables\":[{\"Name\":\"Level\",\"ParamValues\":[]}]}}", sql));
        SynBodyXml xml = new SynBodyXml(0, "");
        xml.setTableHeaderList(new ArrayList<>(Arrays.asList(level)));
        xml.sqlEngine = sql;
        // Title is not a Level column, so storing the row throws and fails the download.
        assertThrows(RuntimeException.class, () -> xml.handleDownloadRespond("<t n=\"Level\" field=\"Id,Title\"><r>l4|Level 4</r></t>", sql));
        sql.close();
    }

    /**
     * Starts a sync through the given action, then waits for the callback and the global syncing
     * flag. It fails if the callback passed an error.
     */
    private static void sync(Context ctx, Consumer<Syn> start) {
        Exception[] err = new Exception[1];
        // One-element arrays let the callback lambda set values the test reads, since captured
        // locals must be effectively final.
        boolean[] over = {false};
        Syn syn = Syn.DefaultSyn(ctx, (s, e) -> {
            err[0] = e;
            over[0] = true;
        });
        start.accept(syn);
        AppRun.until(() -> over[0] && !Syn.getsyning());
        assertNull(err[0]);
    }

    /** The config files as the app's assets (Robolectric reads assets only from an APK). */
    private static Context withAssets(String... names) throws Exception {
        // Each name is read from the test classpath and written as an assets/ entry in a temporary
        // zip.
        File apk = File.createTempFile("syn", ".apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String n : names) {
                z.putNextEntry(new ZipEntry("assets/" + n));
                z.write(TableSyncTest.class.getResourceAsStream("/" + n).readAllBytes());
            }
        }
        // Only code that asks this wrapper for its assets sees the packed files; the application's
        // own AssetManager is left as it is.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
