package com.pelmevex.zozo.xframe.socket;

import android.util.Log;

import com.pelmevex.zozo.xframe.PickupFrameDecoder;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * One TCP connection to a frame server. start() connects on its own thread; the pipeline splits
 * the stream with PickupFrameDecoder and hands each XFramePacket to the given handler, which also
 * receives the connect, disconnect and failure events. A failed connect reaches the handler as
 * exceptionCaught on a channel that is not connected.
 */
public class SocketThread extends Thread {

    private static final int CONNECT_TIMEOUT = 15000;

    private final String host;
    private final int port;
    private final SimpleChannelHandler handler;

    private NioClientSocketChannelFactory factory;
    private volatile Channel channel;
    private volatile boolean closed = false;

    public SocketThread(String host, int port, SimpleChannelHandler handler) {
        super("SocketThread-" + host + ":" + port);
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The connect runs under the lock close() takes, so close() either comes first and nothing
        // connects, or comes after and finds the factory and the opened channel.
        synchronized (this) {
            if (closed) {
                return;
            }
            factory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                    Executors.newCachedThreadPool());
            ClientBootstrap bootstrap = new ClientBootstrap(factory);
            bootstrap.setOption("tcpNoDelay", true);
            bootstrap.setOption("keepAlive", true);
            bootstrap.setOption("connectTimeoutMillis", CONNECT_TIMEOUT);
            bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
                @Override
                public ChannelPipeline getPipeline() throws Exception {
                    // The first handler keeps the channel as soon as it opens, so a write made from
                    // the handler's channelConnected already finds it.
                    return Channels.pipeline(new SimpleChannelUpstreamHandler() {
                        @Override
                        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
                            channel = e.getChannel();
                            super.channelOpen(ctx, e);
                        }
                    }, new PickupFrameDecoder(), handler);
                }
            });
            Log.d("[ZOZO]", String.format("SocketThread connect -> (%s:%d)", host, port));
            bootstrap.connect(new InetSocketAddress(host, port));
        }
    }

    /**
     * Writes the first len bytes. Throws when the connection is not open yet or any more; the
     * callers catch it.
     */
    public void writeData(byte[] data, int len) {
        Channel ch = channel;
        if (ch == null || !ch.isConnected()) {
            throw new IllegalStateException("channel is not connected");
        }
        ch.write(ChannelBuffers.copiedBuffer(data, 0, len));
    }

    /**
     * Closes the connection and frees the I/O threads. The release runs on its own thread,
     * because it waits for the I/O threads and close() may be called from one of them.
     */
    public void close() {
        final NioClientSocketChannelFactory f;
        synchronized (this) {
            closed = true;
            f = factory;
            factory = null;
        }
        Channel ch = channel;
        channel = null;
        if (ch != null) {
            ch.close();
        }
        if (f != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    f.releaseExternalResources();
                }
            }, "SocketThread-release").start();
        }
    }
}
