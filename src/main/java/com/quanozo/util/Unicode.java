/*
 * Turns UTF-8 style bytes into a String one char per byte sequence, reading the lead byte to pick
 * how many continuation bytes follow. byteToString drains a DataInputStream into memory until
 * reading fails, then decodes the collected bytes with dencodeUTF.
 */
package com.quanozo.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Unicode {
	public Unicode() {
	}

	/**
	 * 功能：
	 * 对UTF8进行解码
	 */
	public static String dencodeUTF(byte[] b) {
		StringBuffer rStr = new StringBuffer();
		char c = '~';
		for (int i = 0; i < b.length; i++) {
			// Masking gives the unsigned value 0 to 255.
			int k = b[i] & 0xff;
			if (k < 128)
				c = (char) k;
			else if (k > 192) {
				// Two-byte form: for example, 0xC3 0xA9 gives 3*64 + 0x29 = 233, which is 'é'.
				if (k < 224)
					c = (char) ((k & 0x1f) * 64 + (b[++i] & 0x3f));
				else if (k <= 239)
					c = (char) ((k & 0xf) * 4096 + ((b[++i] & 0x3f) * 64) + (b[++i] & 0x3f));
				else if (k <= 247)
					c = (char) ((k & 0xf) * 262144 + ((b[++i] & 0x3f) * 4096)
							+ ((b[++i] & 0x3f) * 64) + (b[++i] & 0x3f));
				else if (k <= 251)
					c = (char) ((k & 0xf) * 16777216 + ((b[++i] & 0x3f) * 262144)
							+ ((b[++i] & 0x3f) * 4096)
							+ ((b[++i] & 0x3f) * 64) + (b[++i] & 0x3f));
				else {
					// 此分支从首字节本身开始取值，之后跳过5个字节
					c = (char) ((k & 0xf) * 1073741824 + ((b[i] & 0x3f) * 16777216)
							+ ((b[++i] & 0x3f) * 262144)
							+ ((b[++i] & 0x3f) * 4096) + ((b[++i] & 0x3f) * 64) + (b[++i] & 0x3f));
					i++;
				}
			}
			// Lead bytes from 128 to 192 set no new value, so the previous char (initially '~') is
			// appended again.
			rStr.append(c);
		}
		return rStr.toString();
	}

	public static String byteToString(DataInputStream dis) {
		if (dis == null)
			return null;
		String re = "";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(b);
		try {
			int m = 0;
			try {
				// 一直读取直到流结束抛出异常
				while (true) {
					// readByte returns a signed byte, but write(int) keeps only the low 8 bits, so
					// the stored byte is unchanged.
					m = dis.readByte();
					dos.write(m);
				}
			} catch (Exception e) {
				try {
					// Decoding happens only here, once end of stream or any read error has ended
					// the loop; if this step fails, the empty string is returned.
					re = dencodeUTF(b.toByteArray());
					dos.close(); // 关闭输出流
					b.close(); // 关闭输出流

				} catch (Exception ex) {
					System.out.println("getTextByUTF   Error:" + ex.toString());
				}
			}
			return re;
		} finally {
		}
	}
}
