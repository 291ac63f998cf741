/*
 * Packs the low 32 bits of a value into five bytes with every high bit clear, so none can equal
 * FRAME_HEAD. The result is four 7-bit bytes plus a fifth holding their top bits in bits 3 to 0;
 * UNPACKDATA reverses it.
 */
package com.pelmevex.zozo.xframe;

public class XFrameUtil {

	public static void PACKDATA(long data, byte[] buf) {
		buf[0] = (byte) ((data >> 24) & 0xff);
		int pack = (buf[0] >> 4) & 0x08;
		buf[1] = (byte) ((data >> 16) & 0xff);
		pack |= (buf[1] >> 5) & 0x04;
		buf[2] = (byte) ((data >> 8) & 0xff);
		pack |= (buf[2] >> 6) & 0x02;
		buf[3] = (byte) ((data) & 0xff);
		pack |= (buf[3] >> 7) & 0x01;
		buf[4] = (byte) pack;

		buf[0] &= 0x7f;
		buf[1] &= 0x7f;
		buf[2] &= 0x7f;
		buf[3] &= 0x7f;
	}
	
	/**
	 * Expects the form PACKDATA writes; e.g. {0,0,0,0x7F,0x01} gives 0xFF.
	 */
	public static long UNPACKDATA(byte[] buf) {
		long data = 0;
		long pack = ((long) buf[4]) << 4;
		data |= (buf[0] | (pack & 0x80)) << 24;
		pack = ((long) buf[4]) << 5;
		data |= (buf[1] | (pack & 0x80)) << 16;
		pack = ((long) buf[4]) << 6;
		data |= (buf[2] | (pack & 0x80)) << 8;
		pack = ((long) buf[4]) << 7;
		data |= (buf[3] | (pack & 0x80));
		return data;
	}
}
