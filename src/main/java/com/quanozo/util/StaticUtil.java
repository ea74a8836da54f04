package com.quanozo.util;

import android.util.SparseBooleanArray;

/**
 * Static helpers for int arrays, digit masking and reading checked positions out of a
 * SparseBooleanArray.
 */
public class StaticUtil {

	public StaticUtil() {
	}

	/**
	 * 功能：
	 * 取得指定数字中的最大值
	 */
	public static int getIntegerArraryMax(int[] a){
		if(a == null)
			return 0;
		int max = 0;
		for (int i = 0; i < a.length; i++) {
			if(max <= a[i])
				max = a[i];
		}
		return max;
	}

	/**
	 * 功能：
	 * 取得指定数字中的最小值
	 */
	public static int getIntegerArraryMin(int[] a){
		if(a == null)
			return 0;
		int min = a[0];
		for (int i = 1; i < a.length; i++) {
			if(min >= a[i])
				min = a[i];
		}
		return min;
	}

	/**
	 * 功能：
	 * 抽出指定整数中的头数字
	 */
	public static int getValueFromValue(int value,int digits){
		int result = value;
		int length = String.valueOf(value).length();
		// Zeroes the last 'digits' digits when value has more digits than that, e.g. value=12345,
		// digits=2 gives 12300; otherwise value is returned unchanged.
		if(digits < length){
			for (int j = 0; j < digits; j++) {
				result = result / 10;
			}
			for (int j = 0; j < digits; j++) {
				result = result * 10;
			}
		}
		return result;
	}

	/**
	 * 功能：
	 * 取得SparseBooleanArray(选中的是true)的index信息
	 */
	public static int[] getIndexFromSparseBooleanArray(SparseBooleanArray list){
		int[] index = null;
		int[] temp = null;
		int size = 0;
		// The first pass marks each stored key that maps to true and leaves -1 elsewhere; the
		// second pass packs the marked keys in ascending order.
		if(list != null && list.size() > 0){
			temp = new int[list.size()];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = -1;
				boolean bool = list.valueAt(i);
				if(bool){
					size++;
					temp[i] = list.keyAt(i);
				}
			}
		}
		if(size > 0){
			index = new int[size];
			size = 0;
			for (int i = 0; i < temp.length; i++) {
				if(temp[i] != -1){
					index[size] = temp[i];
					size++;
				}
			}
		}
		// Returns null, not an empty array, when the input is null, empty or has no true entry.
		return index;
	}
}
