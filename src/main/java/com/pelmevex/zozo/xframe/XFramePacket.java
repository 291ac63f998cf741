/*
 * Frames from one decode call; PickupFrameDecoder keeps frames equal to the size of bbList.
 */
package com.pelmevex.zozo.xframe;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class XFramePacket {
    public int frames;
    public ArrayList<ByteBuffer> bbList;
}
