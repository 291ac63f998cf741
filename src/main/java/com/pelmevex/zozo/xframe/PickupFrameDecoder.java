/*
 * Splits the incoming byte stream at FRAME_HEAD bytes and returns every complete frame found in
 * one call as an XFramePacket. decode keeps calling readAFrame, which bounds a candidate by the
 * next head or the end of data. It sets the length from the function code or, for other frames,
 * from the first FRAME_END after a type-dependent offset. Each found frame is read into its own
 * ByteBuffer; bytes before a head are discarded, and an incomplete tail stays in the buffer for a
 * later call.
 */
package com.pelmevex.zozo.xframe;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class PickupFrameDecoder extends FrameDecoder {

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel,
            ChannelBuffer buf) throws Exception {
        int avaiLen = buf.readableBytes();
        // Three bytes is the shortest frame, a heartbeat, so anything less is left for a later
        // call.
        if (avaiLen < XFrameConst.MIN_FRAME_SIZE) {
            return null;
        }
        XFramePacket packet = new XFramePacket();
        packet.frames = 0;
        packet.bbList = new ArrayList<ByteBuffer>();
        
        // Ends on a 0 result; both -1 and a frame length scan again. Example: 12 FF FD 00 FF 01
        // yields the 3-byte heartbeat FF FD 00 after skipping 12, then FF 01 is too short with no
        // later head, so it stays buffered.
        while (true) {
            int readLen = readAFrame(buf, packet);
            if (readLen == 0) {
                break;
            }
            Log.d("[ZOZO]", String.format("readAFrame len=%d", readLen));
        }
        if (packet.frames > 0) {
            return packet;
        } else {
            return null;
        }
    }
    
    // return 0 - 跳出  -1 - 丢弃第一个帧头 n - 一帧数据
    private int readAFrame(ChannelBuffer buf, XFramePacket packet) {
        int readAbleLen = buf.readableBytes();
        if (readAbleLen <= 0) {
            return 0;
        }
        // Scanning a copy leaves the reader index alone until skipBytes or readBytes below moves
        // it.
        byte[] dd = new byte[readAbleLen];
        buf.getBytes(buf.readerIndex(), dd);
        int beginPos = -1;
        for (int i=0; i<readAbleLen; ++i) {
            if ((byte)dd[i] != (byte)XFrameConst.FRAME_HEAD ) {
                continue;
            }
            beginPos = i;
            break;
        }
        if (beginPos < 0) {
            buf.skipBytes(readAbleLen);
            return 0;
        }
        int endPos = readAbleLen - 1;
        //获取下个帧头的位置，确定一帧的长度
        boolean nextIsNewFrame = false;
        // The next head bounds the candidate, so a 0xFF byte can never lie inside a frame.
        for (int i=(beginPos+1); i<readAbleLen; ++i) {
            if ((byte)dd[i] == (byte)XFrameConst.FRAME_HEAD) {
                endPos = i-1;
                nextIsNewFrame = true;
                break;
            }
        }
        int dataLen = endPos-beginPos+1;
        // Too short to be a frame. If another head follows, drop it together with any bytes before
        // the head and keep going; otherwise keep it, as the frame may still be arriving.
        if (dataLen < XFrameConst.MIN_FRAME_SIZE) {
            if (nextIsNewFrame) {
                buf.skipBytes(endPos+1);
                return -1;
            } else {
                buf.skipBytes(beginPos);
                return 0;
            }
        }
        int funcCode = (int)dd[beginPos+XFrameConst.FRAME_FUNC_OFFSET];
        // 解析后的报文实际长度
        int unPackedLen = 0;
        
        // 功能号区间内为功能帧，否则按帧类型查找帧尾
        if (((byte)funcCode >= XFrameConst.FRAME_FUNC_CAT_MIN) && ((byte)funcCode <=XFrameConst.FRAME_FUNC_CAT_MAX) ) {
            switch ((byte)funcCode) {
                case XFrameConst.FRAME_TIME_BROADCAST:  //时间广播
                    if (dataLen >= 8 && (byte)dd[beginPos+8-1] == (byte)XFrameConst.FRAME_END) {
                        unPackedLen = 8;
                    }
                    break;
                case XFrameConst.FRAME_ACK_CHAR:  //应答功能
                    if (dataLen >= XFrameConst.FRAME_FUNC_ACK_LEN
                            && (byte)dd[beginPos+XFrameConst.FRAME_FUNC_ACK_LEN-1] == (byte)XFrameConst.FRAME_END) {
                        unPackedLen = XFrameConst.FRAME_FUNC_ACK_LEN;
                    }
                    break;
                case XFrameConst.FRAME_ACK_ERROR_CHAR:  //错误应答功能
                    if (dataLen >= XFrameConst.FRAME_FUNC_ACK_ERROR_LEN
                            && (byte)dd[beginPos+XFrameConst.FRAME_FUNC_ACK_ERROR_LEN-1] == (byte)XFrameConst.FRAME_END) {
                        unPackedLen = XFrameConst.FRAME_FUNC_ACK_ERROR_LEN;
                    }
                    break;
                case XFrameConst.FRAME_C2S_HEART_CHAR:  //客户端心跳
                case XFrameConst.FRAME_S2C_HEART_CHAR:  //服务端心跳应答
                    // No length test is needed: dataLen is at least MIN_FRAME_SIZE, which equals
                    // the 3-byte heartbeat length, so this index is in bounds.
                    if ((byte)dd[beginPos+XFrameConst.FRAME_FUNC_HEART_LEN-1] == (byte)XFrameConst.FRAME_END) {
                        unPackedLen = XFrameConst.FRAME_FUNC_HEART_LEN;
                    }
                    break;
                default:
                    //视为垃圾数据
                    unPackedLen = 0;
                    break;
            }
        } else if (dataLen >= 6) {
            // 根据帧类型确定开始查找帧尾的位置
            byte frameType = dd[beginPos+XFrameConst.FRAME_FRAMETYPE_OFFSET];
            int endSearchOffset = 5;
            // Signed compare: types 0x30 to 0x7F start the end search at 27, while bytes 0x80 and
            // above are negative and reach the switch, keeping 5 unless listed.
            if (frameType >= XFrameConst.FRAME_FORM_NORMAL_START) {
                endSearchOffset = 27;
            } else {
                switch (frameType) {
                    case XFrameConst.FRAME_TYPE_KICK:  //帐号冲突
                    case XFrameConst.FRAME_TYPE_LOGIN:  //登陆
                    case XFrameConst.FRAME_TYPE_LOGOUT: //注销
                        endSearchOffset = 10;
                        break;
                    case XFrameConst.FRAME_TYPE_NEGO_RSP:  //协商返回
                    case XFrameConst.FRAME_TYPE_LOGIN_RSP:  //登陆返回
                        endSearchOffset = 4;
                        break;
                    default:
                        break;
                }
            }
            // If the offset passes endPos, the loop never runs and the candidate is rejected; e.g.
            // a LOGIN frame whose first 0x00 from offset 10 is at beginPos+12 has length 13.
            for (int i=beginPos+endSearchOffset; i<=endPos; ++i) {
                if ((byte)dd[i] == (byte)XFrameConst.FRAME_END) {
                    unPackedLen = (i-beginPos+1);
                    break;
                }
            }
        }
        if (unPackedLen > 0) {
            if (beginPos > 0) {
                buf.skipBytes(beginPos);
            }
            // readBytes fills validBB up to its limit, so each buffer reaches the manager with its
            // position at the limit; anything after the frame's end is left for the next
            // readAFrame call.
            ByteBuffer validBB = ByteBuffer.allocate(unPackedLen);
            buf.readBytes(validBB);
            ++packet.frames;
            packet.bbList.add(validBB);
        } else {
            // If a later head exists, the rejected candidate and anything before it are dropped
            // and scanning goes on; without one it stays, as its end may not have arrived yet.
            if (nextIsNewFrame) {
                buf.skipBytes(endPos + 1);
                return -1;
            } else {
                return 0;
            }
        }
        return unPackedLen;
    }
}
