/*
 * Builds one upload header per pending code, each holding a select query for that single row and
 * an update clause for the same row. The overloads differ in two ways: the queries are either
 * fixed to Photo_Master or built from SQL prefixes the caller gives, and the caller either passes
 * the SqlEngine or lets one be opened.
 */
package com.quanozo.syn;

import android.content.Context;
import android.util.Log;

import com.quanozo.db.SqlEngine;

import java.util.ArrayList;

public class UpPhotoUtil {

	public static ArrayList<HTableHeader> getPhotoUpList(SqlEngine ase) {
		ArrayList<HTableHeader> tables = new ArrayList<HTableHeader>();
		String clause = "SELECT PhotoCode FROM Photo_Master WHERE   DIRTY='0' ";
		String[] codes = ase.sqlOneColData(clause);

		if (codes != null) {
			for (int i = 0; i < codes.length; i++) {
				HTableHeader table = new HTableHeader("Photo_Master");
				// escape quotes so a code cannot break out of the SQL literal
				String code = codes[i] == null ? null : codes[i].replace("'", "''");
				// For code A1 this selects only the row PhotoCode='A1' that still has DIRTY='0',
				// and sqlclear sets that row's DIRTY to '1'.
				table.sqlData = "SELECT PhotoCode,CreateDateTime,PhotoData FROM Photo_Master "
						+ " WHERE DIRTY='0' "
						+ " and PhotoCode= '"
						+ code
						+ "'";
				table.sqlclear = "UPDATE Photo_Master SET DIRTY='1' WHERE DIRTY='0' and PhotoCode='"
						+ code + "'";
				tables.add(table);
			}
		}
		Log.e("需上传照片数量", "" + tables.size());
		return tables;
	}
	public static ArrayList<HTableHeader> getPhotoUpList(String sql, String primary, String update,String tableName, SqlEngine ase) {
		ArrayList<HTableHeader> tables = new ArrayList<HTableHeader>();
		String[] codes = ase.sqlOneColData(sql);
		if (codes != null) {
			for (int i = 0; i < codes.length; i++) {
				HTableHeader table = new HTableHeader(tableName);
				// escape quotes so a code cannot break out of the SQL literal
				String code = codes[i] == null ? null : codes[i].replace("'", "''");
				// primary and update must end with a column name because ='code' is appended. For
				// example, primary "SELECT * FROM T WHERE Id" gives "...WHERE Id='A1'".
				table.sqlData = primary
						+ "='"
						+ code
						+ "'";
				table.sqlclear = update
						+ "='"
						+ code + "'";
				tables.add(table);
			}
		}
		return tables;
	}
	public static ArrayList<HTableHeader> getPhotoUpList(String sql, String primary, String update,String tableName,Context act) {
		// Opens the default database for this call only and closes it before returning.
		SqlEngine ase = SqlEngine.getASqlEngine(act,Syn.defaultDBName);
		ArrayList<HTableHeader> tables = getPhotoUpList(sql, primary, update, tableName, ase);
		ase.close();
		return tables;
	}
}
