/*
 * Runs a background sync of local database tables against an upload URL and a download URL.
 * RegistSyn stores static defaults and creates tables from an asset when the database has fewer
 * than two tables. DefaultSyn hands out the one shared instance and refuses while a sync runs. The
 * startSyn* methods choose table headers; startSyn then starts a thread that splits them into
 * SynBody batches (syning) and every 100 ms dispatches the next batches once none are in flight
 * (nextRun). Bodies report through the SynBodyDelegate callbacks, which drop them from the
 * in-flight list or end the run; closeSyn notifies synDelegate and resets shared state.
 */
package com.quanozo.syn;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import com.quanozo.db.SqlEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class Syn implements SynBodyDelegate {

	/**
	 * Static defaults are set by RegistSyn and copied into the instance by initSyn, so RegistSyn
	 * must run before DefaultSyn.
	 */
	public static String defaultDBName = null;
	public static String defaultDBFile = null;
	public static String defaultUploadUrl = null;
	public static String defaultDownloadUrl = null;
	/**
	 * Fully qualified class name that SynBody.getSynBodyFromName instantiates by reflection for
	 * every batch.
	 */
	public static String defaultSynBodyName = "com.quanozo.syn.SynBodyXml";
	public static String[] defaultUpParameters;
	public static String[] defaultDownParameters;
	public static String defaultDownloadTablesFile;
	public static String defaultUploadConfigFile;

	public final static int TYPE_DOWN = 0;
	public final static int TYPE_UP = 1;
	public String downUrl;
	public String upUrl;
	/**
	 * Index into synBodyList of the next body nextRun will dispatch.
	 */
	private int currentIndex;
	/**
	 * Total number of bodies built for the current run.
	 */
	private int allTimes;
	/**
	 * Count of successful bodies, passed to synLogDelegate as a progress number.
	 */
	private int currentSuccIndex;
	private String dbPath;
	private String synBodyName;
	private String[] upParameters;
	private String[] downParameters;
	/**
	 * Bodies dispatched per nextRun round; with 1, bodies run strictly one after another.
	 */
	public int maxRun = 1;
	/**
	 * Tables per body: e.g. 12 download tables with maxDown 5 give bodies of 5, 5 and 2 tables.
	 */
	public int maxUp;
	public int maxDown;
	public boolean needUp;
	public boolean needDown;
	/**
	 * True from startSyn until the end of closeSyn; DefaultSyn and getsyning read it.
	 */
	private boolean syning;
	/**
	 * Cleared by closeSyn to stop the polling loop and turn later body callbacks into no-ops.
	 */
	private boolean cangoing;
	private long starttime;
	private Context context;

	private ArrayList<HTableHeader> uploadList;
	private ArrayList<HTableHeader> downList;
	private ArrayList<SynBody> synBodyList;
	/**
	 * Bodies sent but not yet reported as successful; the polling loop dispatches more only when
	 * this is empty.
	 */
	private ArrayList<SynBody> currentSynBodyList;
	public SynDelegate synDelegate;
	private SynLogDelegate synLogDelegate;
	private SqlEngine sqlEngine;

	private SynBody currentSynBody;
	/**
	 * Accumulated error text; non-null at close means overSyn receives an Exception.
	 */
	private StringBuffer logMsg;
	private static Syn defaultSyn;

	/**
	 * Only DefaultSyn calls this, so one instance exists per process.
	 */
	private Syn(Context context) {
		this.context = context;
		maxUp = maxDown = 5;
		initSyn();
	}

	public static void RegistSyn(Context context, String dbName, String synBodyName, String uploadUrl,
			String downloadUrl, int dbVersion, String dbFile, String downloadTablesFile, String uploadConfigFile,
			String[] upParameters, String[] downParameters) {
		defaultDBName = dbName;
		defaultSynBodyName = synBodyName;
		defaultUploadUrl = uploadUrl;
		defaultDownloadUrl = downloadUrl;
		defaultDownloadTablesFile = downloadTablesFile;
		defaultUploadConfigFile = uploadConfigFile;
		defaultDBFile = dbFile;
		defaultUpParameters = upParameters;
		defaultDownParameters = downParameters;
		SqlEngine.defaultDBVersion = dbVersion;
		SqlEngine sqlEngine = SqlEngine.getASqlEngine(context, dbName);
		String[] tables = sqlEngine.sqlOneColData("SELECT NAME FROM sqlite_master WHERE TYPE='table'");
		// A null result or fewer than two tables counts as uninitialised, so a database holding
		// just one table still gets the asset-defined tables created.
		if (tables == null || tables.length < 2) {
			DownloadTablesXml xml = new DownloadTablesXml();
			xml.parseAssetManagerFile(context, defaultDownloadTablesFile);
			creatTables(sqlEngine, context, xml);
		}
		sqlEngine.close();
	}

	/**
	 * Converts the parsed headers to an array and has SqlEngine build them using defaultDBFile.
	 */
	private static void creatTables(SqlEngine sqlEngine, Context context, DownloadTablesXml xml) {
		ArrayList<HTableHeader> tableHeaderList = xml.getTableHeaderList();
		HTableHeader[] headers = tableHeaderList.toArray(new HTableHeader[tableHeaderList.size()]);
		sqlEngine.creatTablesFromFile(defaultDBFile, headers, context);
	}

	/**
	 * Synchronized so concurrent callers share one instance; returns null while a sync is running,
	 * so callers must check. Otherwise it replaces the delegate and reapplies defaults.
	 */
	public static synchronized Syn DefaultSyn(Context context, SynDelegate delegate) {
		if (defaultSyn == null)
			defaultSyn = new Syn(context);
		if (defaultSyn.syning) {
			Log.e("syn err..", "有同步正在进行，请确保同步结束后再进行下一次同步");
			return null;
		}
		defaultSyn.synDelegate = delegate;
		defaultSyn.initSyn();
		return defaultSyn;
	}

	/**
	 * dbPath, the URLs and the body class come from the statics only while still unset, so later
	 * changes to those statics do not reach an instance that already has values; the parameter
	 * arrays are recopied every time.
	 */
	private void initSyn() {
		needUp = needDown = false;
		if (defaultDBName != null && dbPath == null) {
			dbPath = defaultDBName;
		}

		if (defaultDownloadUrl != null && downUrl == null) {
			downUrl = defaultDownloadUrl;
		}
		if (defaultUploadUrl != null && upUrl == null) {
			upUrl = defaultUploadUrl;
		}
		if (defaultSynBodyName != null && synBodyName == null) {
			synBodyName = defaultSynBodyName;
		}
		upParameters = defaultUpParameters;
		downParameters = defaultDownParameters;
	}

	/**
	 * 同步下载
	 */
	public void startSynDown(String[] downLoadTableName) {
		// The engine opened here stays in the field and is reused by startSyn and syning.
		sqlEngine = SqlEngine.getASqlEngine(context, dbPath);
		// A null or empty name array leaves needDown false and downList untouched.
		needDown = downLoadTableName != null && downLoadTableName.length > 0;
		if (needDown) {
			ArrayList<HTableHeader> lists = getDownTableHeaderList(sqlEngine);
			ArrayList<HTableHeader> downLists = new ArrayList<HTableHeader>();
			if (downLoadTableName != null)
				for (int i = 0; i < downLoadTableName.length; i++) {
					if (downLoadTableName[i] != null) {
						for (int j = 0; j < lists.size(); j++) {
							HTableHeader hTableHeader = lists.get(j);
							if (downLoadTableName[i].equals(hTableHeader.name)) {
								downLists.add(hTableHeader);
								break;
							}
						}
					}
				}
			downList = downLists;
		}
		startSyn(needUp, needDown);
	}

	public void startSynWithUpHeaderList(ArrayList<HTableHeader> uplist, String[] downLoadTableName) {

		// uplist must be non-null; an empty list means no upload.
		needUp = uplist.size() > 0;
		uploadList = uplist;
		startSynDown(downLoadTableName);
	}

	public void startSynWithUpNameList(String[] upLoadTableName, String[] downLoadTableName) {
		ArrayList<HTableHeader> lists = getUploadTableHeaderList(context);
		// If the config lists a name twice, the later header wins; requested names not in the
		// config are skipped, and upLoadTableName must be non-null.
		Hashtable<String, HTableHeader> headerDic = new Hashtable<String, HTableHeader>();
		for (int i = 0; i < lists.size(); i++) {
			HTableHeader hTableHeader = lists.get(i);
			headerDic.put(hTableHeader.name, hTableHeader);
		}
		ArrayList<HTableHeader> uploads = new ArrayList<HTableHeader>();
		for (int i = 0; i < upLoadTableName.length; i++) {
			HTableHeader hTableHeader = headerDic.get(upLoadTableName[i]);
			if (hTableHeader != null)
				uploads.add(hTableHeader);
		}
		uploadList = uploads;
		needUp = uploadList.size() > 0;
		startSynDown(downLoadTableName);
	}

	/**
	 * Downloads every table from the download tables asset; with isDelete the database named
	 * defaultDBName is deleted and recreated first.
	 */
	public void startSynDownloadInitNeedDeleteDB(boolean isDelete) {
		DownloadTablesXml xml = new DownloadTablesXml();
		xml.parseAssetManagerFile(context, defaultDownloadTablesFile);
		if (isDelete) {
			context.deleteDatabase(defaultDBName);
			SqlEngine sqlEngine = SqlEngine.getASqlEngine(context, defaultDBName);
			creatTables(sqlEngine, context, xml);
			sqlEngine.close();
		}
		needDown = true;
		downList = xml.getTableHeaderList();
		// needUp keeps whatever value the field already holds.
		startSyn(needUp, needDown);
	}

	/**
	 * 开始同步
	 */
	public void startSyn(boolean needUp, boolean needDown) {
		// Returns at once; batching, requests and the overSyn callback all happen on the new
		// thread.
		if (sqlEngine == null)
			sqlEngine = SqlEngine.getASqlEngine(context);
		this.needDown = needDown;
		this.needUp = needUp;
		syning = true;
		starttime = System.currentTimeMillis();
		currentIndex = 0;
		allTimes = 0;
		currentSuccIndex = 0;
		// An existing list, for example one given through setSynBodyList, is reused and syning
		// appends to it.
		if (synBodyList == null) {
			synBodyList = new ArrayList<SynBody>();
		}
		// Per-body progress is reported only when the delegate also implements SynLogDelegate.
		if (synDelegate != null && synDelegate instanceof SynLogDelegate) {
			synLogDelegate = (SynLogDelegate) synDelegate;
		}
		currentSynBodyList = new ArrayList<SynBody>();
		logMsg = null;
		cangoing = true;
		final ArrayList<SynBody> bodies = currentSynBodyList; // this sync's; a sync started after it ends the loop
		new Thread() {
			// syning builds all batches first; then each tick, once no body is in flight, nextRun
			// sends the next group or closes the run.
			public synchronized void run() {
				syning();
				while (cangoing && bodies == currentSynBodyList) {
					if (currentSynBodyList.size() < 1) {
						nextRun();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.e("............", "????????????????????");
			}
		}.start();
	}

	private void syning() {
		if (sqlEngine == null) {
			sqlEngine = SqlEngine.getASqlEngine(context, dbPath);
		}
		// If the database cannot be opened, the run closes at once and overSyn gets the message as
		// an Exception; the loop then sees cangoing false and exits.
		if (sqlEngine.getWritableDatabase() == null) {
			addLogMsg("未打开数据库");
			closeSyn();
			return;
		}
		if (needUp) {
			if (uploadList == null || uploadList.size() < 1)
				uploadList = getUploadTableHeaderList(context);
			// Upload batches are added before download batches, and nextRun dispatches in list
			// order, so all uploads are sent first.
			handSynBodyList(maxUp, TYPE_UP, uploadList, upUrl);
		}
		if (needDown) {
			if (downList == null || downList.size() < 1)
				downList = getDownTableHeaderList(sqlEngine);
			handSynBodyList(maxDown, TYPE_DOWN, downList, downUrl);
		}
		for (int i = 0; i < synBodyList.size(); i++) {
			SynBody syb = synBodyList.get(i);
			syb.sqlEngine = sqlEngine;
		}
		allTimes = synBodyList.size();
	}

	// Splits the tables into bodies of at most maxSize tables each.
	private void handSynBodyList(int maxSize, int type, ArrayList<HTableHeader> tableHeaderList, String url) {
		for (int i = 0; i < tableHeaderList.size(); i += maxSize) {
			SynBody syb = SynBody.getSynBodyFromName(synBodyName, context, type, url, this);
			ArrayList<HTableHeader> target = new ArrayList<HTableHeader>();
			for (int j = i; j < i + maxSize && j < tableHeaderList.size(); j++) {
				target.add(tableHeaderList.get(j));
			}
			// A body class that cannot be instantiated makes this slice be skipped, so its tables
			// are not synced.
			if (syb == null) {
				continue;
			}
			syb.setTableHeaderList(target);
			synBodyList.add(syb);
			if (type == TYPE_UP) {
				// The URL is set again here from the instance fields, overriding the one passed to
				// the constructor.
				syb.url = upUrl;
				syb.setParameters(upParameters);
			} else if (type == TYPE_DOWN) {
				syb.url = downUrl;
				syb.setParameters(downParameters);
			}
		}
	}

	public void setDownList(ArrayList<HTableHeader> tableHeaderList) {
		// Copies the list so later changes by the caller do not alter this run.
		this.downList = new ArrayList<HTableHeader>(tableHeaderList);
	}

	public void setUpList(ArrayList<HTableHeader> tableHeaderList) {
		this.uploadList = new ArrayList<HTableHeader>(tableHeaderList);
	}

	public SqlEngine getSqlEngine() {
		return this.sqlEngine;
	}

	/**
	 * cangoing is cleared first so late body callbacks are ignored, and syning is cleared last so
	 * DefaultSyn keeps refusing until cleanup is done.
	 */
	private void closeSyn() {
		cangoing = false;
		if (sqlEngine != null) {
			sqlEngine.close();
			sqlEngine = null;
		}
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// With the lists cleared, the next run falls back to the full configured lists unless new
		// ones are given.
		downList = uploadList = null;
		if (synDelegate != null) {
			Exception err = null;
			if (this.getLogMsg() != null)
				err = new Exception(this.getLogMsg());
			synDelegate.overSyn(this, err);
		}
		currentSynBody = null;
		synBodyList = null;
		synDelegate = null;
		synLogDelegate = null;
		Log.e("同步耗时", System.currentTimeMillis() - starttime + "");
		syning = false;
		System.gc();
	}

	/**
	 * Each message is preceded by CRLF; an empty message still creates the buffer, so getLogMsg
	 * returns "" and overSyn still receives an Exception.
	 */
	private void addLogMsg(String msg) {
		if (logMsg == null)
			logMsg = new StringBuffer();
		if (msg.length() > 0) {
			logMsg.append("\r\n");
			logMsg.append(msg);
		}
	}

	String getLogMsg() {
		if (logMsg == null)
			return null;
		return logMsg.toString();
	}

	/**
	 * Sends up to maxRun bodies starting at currentIndex, 50 ms apart. E.g. 5 bodies with maxRun
	 * 2: rounds send 0–1, 2–3 and 4, and the next round finds none left and closes.
	 */
	void nextRun() {
		if (currentIndex < synBodyList.size()) {
			Log.e("再次加在", "再次加载");
			int tempindex = currentIndex;
			int max = Math.min(maxRun, synBodyList.size());
			for (int i = 0; tempindex < synBodyList.size() && i < max; tempindex++, i++) {
				SynBody temp = synBodyList.get(tempindex);
				currentSynBodyList.add(temp);
				if (temp.type == TYPE_DOWN) {
					temp.sendDownloadRequest();
				} else if (temp.type == TYPE_UP) {
					temp.sendUploadRequest();
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			currentIndex = tempindex;
		} else {
			closeSyn();
		}
	}

	public static ArrayList<HTableHeader> getDownTableHeaderList(SqlEngine sqlEngine) {
		ArrayList<HTableHeader> headerList = new ArrayList<HTableHeader>();
		// Rows come in Table_Order. Initialization "0" keeps the stored TimeStamp and sets
		// needSaveVersion; any other value sets needCleanHistory and resets ts to "0". A row that
		// throws is skipped.
		Cursor cursor = sqlEngine.sqlRowData("select TableName,TimeStamp,Initialization from ML_PDADownloadLogic  order by Table_Order");
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				try {

					HTableHeader header = new HTableHeader(cursor.getString(0));
					header.ts = cursor.getString(1);
					header.needSaveVersion = "0".equals(cursor.getString(2));
					header.needCleanHistory = !header.needSaveVersion;
					if (header.needCleanHistory) {
						header.ts = "0";
					}
					Log.e("LOGTS", String.valueOf(cursor.getString(2)));
					headerList.add(header);

				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return headerList;
	}

	/**
	 * Parses the upload config asset; on a read or parse error the stack trace is printed and
	 * whatever the parser holds is returned.
	 */
	public static ArrayList<HTableHeader> getUploadTableHeaderList(Context context) {
		UploadConfigXml xml = new UploadConfigXml();
		AssetManager assetManager = context.getAssets();
		InputStream input = null;
		try {
			input = assetManager.open(defaultUploadConfigFile);
			xml.parse(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return xml.getTableHeaderList();
	}

	public int getAllTimes() {
		return allTimes;
	}

	public void setSynBodyList(ArrayList<SynBody> synBodyList) {
		this.synBodyList = synBodyList;
	}

	public void setUpParameters(String[] upParameters) {
		this.upParameters = upParameters;
	}

	public void setDownParameters(String[] downParameters) {
		this.downParameters = downParameters;
	}

	@Override
	public void synBodyDidFailed(SynBody synBody, Exception err) {
		if (!cangoing)
			return;
		addLogMsg((err.getMessage() == null) ? "null" : err.getMessage());
		closeSyn();
	}

	@Override
	public void SynBodyDidSuccess(SynBody synBody) {
		if (!cangoing)
			return;
		currentSuccIndex++;
		if (synLogDelegate != null) {
			synLogDelegate.synBodyDidSuccess(this, synBody, currentSuccIndex);
		}
		if (synBody.type == TYPE_UP) {
			for (int i = 0; i < synBody.tableHeaderList.size(); i++) {
				HTableHeader tableHeader = synBody.tableHeaderList.get(i);
				if (tableHeader.sqlclear != null) {
					sqlEngine.insert(tableHeader.sqlclear);
				}
			}
		}
		Log.e("index",currentSuccIndex+"  --->>");
		this.currentSynBodyList.remove(synBody);
	}

	/**
	 * Returns false before DefaultSyn has ever created the instance.
	 */
	public static boolean getsyning(){
		if (defaultSyn == null)
			return false;
		return defaultSyn.syning;
	}
}
