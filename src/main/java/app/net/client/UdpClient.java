/*
 * Sends one UDP datagram to a fixed host and port, then waits up to 2 seconds for a single reply,
 * which it returns as a string; a timeout reaches the caller as an IOException. Each call opens a
 * new socket and closes it in finally.
 */
package app.net.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient {

    public DatagramSocket socket;
    /**
     * Receive buffer reused across calls; a reply longer than 4096 bytes is cut to that size, and
     * concurrent calls on one instance would share it.
     */
    public byte[] buffer = new byte[4096];
    public DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

    public String host;
    public int port;

    public UdpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String sendAndReceive(String sendInfo) throws IOException {
        socket = new DatagramSocket();
        try {
            socket.setSoTimeout(2000);

            byte[] bytes = sendInfo.getBytes();
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port);
            //发送数据
            socket.send(packet);
            //接收服务器返回的信息
            socket.receive(this.packet);
            if (this.packet.getData() == null) {
                return null;
            }
            // Only the received length is decoded, using the platform default charset, so bytes
            // left from an earlier, longer reply are not included.
            return new String(this.packet.getData(), 0, this.packet.getLength());
        } finally {
            socket.close();
        }
    }
}
