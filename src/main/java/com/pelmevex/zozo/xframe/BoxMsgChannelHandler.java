/*
 * Netty 3 handler that turns channel events into calls on the HZXFrameMgr singleton. Connect and
 * disconnect map to onConnected and onDisconnected, and an exception on a missing or unconnected
 * channel maps to onConnectFail. Each frame buffer of a decoded XFramePacket goes to
 * diapatchHZXFramePacket in arrival order.
 */
package com.pelmevex.zozo.xframe;

import android.util.Log;

import com.pelmevex.zozo.manager.HZXFrameMgr;

import java.nio.ByteBuffer;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class BoxMsgChannelHandler extends SimpleChannelHandler {
	
	private static String TAG = "BoxMsgChannelHandler";

	@Override
	public void channelConnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		super.channelConnected(ctx, e);
		Log.e(TAG, "BoxMsgChannelHandler#channelConnected");
		HZXFrameMgr.instance(null).onConnected(); 
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
		Log.e(TAG, "channel#channelDisconnected");
		super.channelDisconnected(ctx, e);
		HZXFrameMgr.instance(null).onDisconnected(); 
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		super.messageReceived(ctx, e);
		// A decoder that emits XFramePacket, such as PickupFrameDecoder, must run earlier in the
		// pipeline, because any other message makes this cast throw; only the first packet.frames
		// entries of bbList are dispatched.
		XFramePacket packet = (XFramePacket) e.getMessage();
		if (packet != null) {
			for (int i = 0; i < packet.frames; ++i) {
				ByteBuffer bb = packet.bbList.get(i);
				if (bb != null) {
					HZXFrameMgr.instance(null).diapatchHZXFramePacket(bb);
				}
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		super.exceptionCaught(ctx, e);
		
		//断线回调
		if (e.getChannel() == null || (e.getChannel()!=null && !e.getChannel().isConnected())) {
			// An error on a channel that is still connected is only logged below and is not
			// reported as a failure.
			HZXFrameMgr.instance(null).onConnectFail();
		}
		
		Log.e(TAG, "disconnected_channel: " + e.getCause().toString());
		Log.e(TAG, String.format("channel#[网络异常了]exceptionCaught:%s", e.getCause().toString()));
	}
}
