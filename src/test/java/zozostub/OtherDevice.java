package zozostub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Test helper: another device of the same user logging in to the stub's chat channel, with the
 * same handshake as the app (0x25 negotiation, then 0x28 with crypt(password hash + tag)). The
 * server then kicks the user's earlier connection with frame 0x21.
 */
public final class OtherDevice implements Closeable {

    private final Socket socket;

    private OtherDevice(Socket socket) {
        this.socket = socket;
    }

    /** Logs gk in with its plain password; returns once the server has answered with 0x2A. */
    public static OtherDevice login(StubServer server, long gk, String plainPassword) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getChatPort());
        s.setSoTimeout(10000);
        ChatPeer.handshake(s, s.getInputStream(), new ByteArrayOutputStream(), gk, plainPassword, "otherdevice00001", 1);
        return new OtherDevice(s);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
