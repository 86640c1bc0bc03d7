/*
 * Manages the paydata table of locally stored orders, passing order lists around as '@'-separated
 * strings. getAnalysicList serializes the stored order numbers. uploadPurchasedSuccess looks up
 * amount and level for each succeeded order and reports them through UploadUtils. deleteDBList
 * removes orders named in the success or fail list. For the same list, uploadPurchasedSuccess must
 * run before deleteDBList, since it reads the rows that deleteDBList removes.
 */
package com.landeza.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {

	/**
	 * 读取未发送到服务器的订单号列表
	 * 
	 * @param db
	 * @return
	 */
	public static String getAnalysicList(SQLiteDatabase db) {
		// 查询所有表数据
		Cursor cursor = db.query("paydata", null, null, null, null, null, null);
		// Each order number is prefixed with "@", e.g. rows A1 and B2 give "@A1@B2"; an empty
		// table gives "".
		StringBuffer sBuffer = new StringBuffer();
		while (cursor.moveToNext()) {
			String orderno = cursor.getString(cursor.getColumnIndex("orderno"));
			sBuffer.append("@" + orderno);
		}
		cursor.close();
		return sBuffer.toString();
	}

	/**
	 * 删除数据库中的数据
	 * 
	 * @param succList
	 * @param failList
	 * @param db
	 */
	public static void deleteDBList(String succList, String failList,
			SQLiteDatabase db) {
		// Each pass deletes every row whose orderno equals a listed entry. The order list is
		// re-read before the fail pass so that it reflects what the success pass removed.
		List<String> listOrders = getOrderNolist(db);
		if (listOrders != null && listOrders.size() != 0 && succList != null
				&& !succList.equals("")) {
			String[] succ = succList.split("@");
			for (int i = 0; i < listOrders.size(); i++) {
				for (int j = 0; j < succ.length; j++) {
					if (listOrders.get(i).equals(succ[j])) {
						db.delete("paydata", "orderno=?", new String[] { succ[j] });
					}
				}
			}
		}

		listOrders = getOrderNolist(db);
		if (listOrders != null && listOrders.size() != 0 && failList != null
				&& !failList.equals("")) {
			String[] fail = failList.split("@");
			for (int i = 0; i < listOrders.size(); i++) {
				for (int j = 0; j < fail.length; j++) {
					if (listOrders.get(i).equals(fail[j])) {
						db.delete("paydata", "orderno=?", new String[] { fail[j] });
					}
				}
			}
		}
	}
	

	/**
	 * 查询数据库中所有订单号
	 * 
	 * @param db
	 * @return
	 */
	private static List<String> getOrderNolist(SQLiteDatabase db) {
		Cursor cursor = db.query("paydata", null, null, null, null, null, null);
		List<String> listOrders = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String orderno = cursor.getString(cursor.getColumnIndex("orderno"));
			listOrders.add(orderno);
		}
		cursor.close();
		return listOrders;
	}

	/**
	 * 上传支付成功的订单到af
	 * 
	 * @param succList
	 * @param db
	 * @param activity
	 */
	public static void uploadPurchasedSuccess(String succList,
			SQLiteDatabase db, Activity activity) {

		if (succList != null && !succList.equals("")) {
			String[] succ = succList.split("@");
			List<PurchasedBean> listPurchased = new ArrayList<PurchasedBean>();
			for (int i = 0; i < succ.length; i++) {
				// Splitting a string that starts with "@" yields a leading empty entry, which is
				// skipped here.
				if (!succ[i].equals("")) {
					PurchasedBean bean = queryPurchased(succ[i], db);
					if (bean != null) {
						listPurchased.add(bean);
					}
				}
			}
			
			if (listPurchased.size() > 0) {
				for (int i = 0; i < listPurchased.size(); i++) {
					PurchasedBean bean = listPurchased.get(i);
					uploadPurchased(bean.getAmount(), bean.getLevel(), activity);
				}
			}
		}
	}

	private static PurchasedBean queryPurchased(String orderno,
			SQLiteDatabase db) {

		PurchasedBean bean = null;
		Cursor cursor = db.query("paydata", null, "orderno=?",
				new String[] { orderno }, null, null, null);
		// If several rows share the order number, the last one read wins; when there is no row,
		// bean stays null.
		while (cursor.moveToNext()) {
			String amount = cursor
					.getString(cursor.getColumnIndex("amount"));
			String level = cursor.getString(cursor.getColumnIndex("level"));
			bean = new PurchasedBean(orderno, amount, level);
			LandezaLog.i("the success bean : " + bean.toString());
		}
		cursor.close();
		return bean;

	}

	private static void uploadPurchased(String amount,
			String level, Activity activity) {
		LandezaLog.d("处理数据成功，将支付结果上传af。amout : " + amount + ", level : " + level);
		// amount is stored in hundredths, e.g. "1999" becomes 19.99 and is sent as "19.99". A
		// non-numeric amount throws NumberFormatException.
		double dAmount = Double.valueOf(amount) / 100;
		String sAmount = String.valueOf(dAmount);
		UploadUtils.uploadPurchased(activity, sAmount, level); 
	}
}
