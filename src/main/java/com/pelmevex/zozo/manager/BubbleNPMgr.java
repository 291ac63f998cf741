/*
 * Lazily decodes and caches two nine-patch chat bubble backgrounds, message_fromme_bg and
 * message_tome_bg, behind a double-checked singleton. Each getter decodes on its first call using
 * the passed context's resources and then reuses the cached result, ignoring later contexts.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import com.pelmevex.zozo.R;

public class BubbleNPMgr {

	private static volatile BubbleNPMgr inst;
	private NinePatch fromnp = null;
	private NinePatch tonp = null;
	
	public static BubbleNPMgr instance() {
		if (inst == null) {
			synchronized (BubbleNPMgr.class) {
				if (inst == null) {
					inst = new BubbleNPMgr();
				}
			}
		}
		return inst;
	}
	
	public NinePatch getFromNP(Context context) {
		if (this.fromnp == null) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.message_fromme_bg);
			// The bitmap's embedded nine-patch chunk supplies the stretchable regions; the name
			// argument is null.
			this.fromnp = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		}
		return this.fromnp;
	}
	
	public NinePatch getToNP(Context context) {
		if (this.tonp == null) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.message_tome_bg);
			this.tonp = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		}
		return this.tonp;
	}
	
}
