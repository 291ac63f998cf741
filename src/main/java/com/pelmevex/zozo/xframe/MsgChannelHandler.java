/*
 * Counterpart of BoxMsgChannelHandler that feeds the XFrameMgr singleton instead. Channel connect
 * and disconnect become onConnected and onDisconnected, and an exception while the channel is
 * absent or unconnected becomes onConnectFail. The frame buffers of each decoded XFramePacket are
 * passed one by one to diapatchXFramePacket.
 */
package com.pelmevex.zozo.xframe;

import android.util.Log;

import com.pelmevex.zozo.manager.XFrameMgr;

import java.nio.ByteBuffer;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class MsgChannelHandler extends SimpleChannelHandler {

    @Override
    public void channelConnected(ChannelHandlerContext ctx,
            ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        Log.d("[ZOZO]", "MsgChannelHandler#channelConnected");
        XFrameMgr.instance(null).onConnected(); 
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx,
            ChannelStateEvent e) throws Exception {
        Log.d("[ZOZO]", "channel#channelDisconnected");
        super.channelDisconnected(ctx, e);
        XFrameMgr.instance(null).onDisconnected(); 
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {
        // The inherited method first sends the event on upstream, so any later handler in the
        // pipeline runs before the frames are dispatched here.
        super.messageReceived(ctx, e);
        Log.d("[ZOZO]", "channel#messageReceived");
        XFramePacket packet = (XFramePacket) e.getMessage();
        if (packet != null) {
            // Walks only the first packet.frames buffers, the count that PickupFrameDecoder keeps
            // equal to the list size; null entries are skipped.
            for (int i = 0; i < packet.frames; ++i) {
                ByteBuffer bb = packet.bbList.get(i);
                if (bb != null) {
                    XFrameMgr.instance(null).diapatchXFramePacket(bb);
                }
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        super.exceptionCaught(ctx, e);
        
        //断线回调
        if (e.getChannel() == null || (e.getChannel()!=null && !e.getChannel().isConnected())) {
            XFrameMgr.instance(null).onConnectFail();
        }
        
        Log.e("[ZOZO]", String.format("channel#[网络异常了]exceptionCaught:%s", e.getCause().toString()));
    }
}
