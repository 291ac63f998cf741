/*
 * Drives fling scrolling of a WheelView on a timer. Each run moves the wheel's totalScrollY by a
 * hundredth of the current velocity, slows the velocity by 20 and posts message 1000. Once the
 * velocity is within 20 of zero, it cancels and posts 2000 instead.
 */
package com.pelmevex.zozo.activity.comeAcross;

import com.pelmevex.zozo.view.WheelView;

import java.util.TimerTask;

public class InertiaTimerTask extends TimerTask {
	float scrollVelocity;
	final float velocityY;
	final WheelView wheelView;

	public InertiaTimerTask(WheelView wheelView, float velocityY) {
		this.wheelView = wheelView;
		this.velocityY = velocityY;
		// Integer.MAX_VALUE marks the first run, which clamps the speed to ±2000: 2500 becomes
		// 2000, while -300 stays -300.
		this.scrollVelocity = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		if (this.scrollVelocity == Integer.MAX_VALUE) {
			if (Math.abs(this.velocityY) > 2000.0F) {
				if (this.velocityY > 0.0F) {
					this.scrollVelocity = 2000.0F;
				} else {
					this.scrollVelocity = -2000.0F;
				}
			} else {
				this.scrollVelocity = this.velocityY;
			}
		}
		if (Math.abs(this.scrollVelocity) >= 0.0F
				&& Math.abs(this.scrollVelocity) <= 20.0F) {
			this.wheelView.cancelFuture();
			this.wheelView.handler.sendEmptyMessage(2000);
			return;
		}
		// A velocity of 2000 moves 20 pixels on this run; 1980 moves 19 on the next.
		int i = (int) ((this.scrollVelocity * 10.0F) / 1000.0F);

		this.wheelView.totalScrollY =  this.wheelView.totalScrollY - i;
		if (!this.wheelView.isLoop) {
			float itemHeight = this.wheelView.itemHeightOuter;
			// Without looping, scrolling is held between the first and last item. Hitting a bound
			// snaps to it and sets ±40, which the decay drops to ±20, so the next run stops.
			if (this.wheelView.totalScrollY <= ((int) ((-this.wheelView.initPosition) * itemHeight))) {
				this.scrollVelocity = 40.0F;
				this.wheelView.totalScrollY = ((int) ((-this.wheelView.initPosition) * itemHeight));
			} else if (this.wheelView.totalScrollY >= ((int) ((this.wheelView.items.size() - 1 - this.wheelView.initPosition) * itemHeight))) {
				this.wheelView.totalScrollY = ((int) ((this.wheelView.items.size() - 1 - this.wheelView.initPosition) * itemHeight));
				this.scrollVelocity = -40.0F;
			}
		}
		if (this.scrollVelocity < 0.0F) {
			this.scrollVelocity += 20.0F;
		} else {
			this.scrollVelocity -= 20.0F;
		}
		this.wheelView.handler.sendEmptyMessage(1000);
	}
}
