/*
 * Sends a text datagram to a host and port and returns the text of the first reply, or throws when
 * no reply arrives in time.
 */
package app.util;

import app.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * One socket is shared by every call and created on the first send, and again after a timeout. Each call blocks until a reply
 * arrives or the timeout expires.
 */
public class UdpClient {
    public static DatagramSocket socket;

    public static String sendUdpMessage(String sendAddress, int sendPort, String data) throws IOException {
        return sendUdpMessageWithTimeout(sendAddress, sendPort, data, 2000);//超时2s
    }

    /**
     * Synchronized so that concurrent callers on the shared socket cannot interleave their sends
     * and receives and pick up each other's replies.
     */
    public static synchronized String sendUdpMessageWithTimeout(String sendAddress, int sendPort, String
            data, int timeoutMill) throws IOException {
        // Uses the platform default charset, and the reply at the end is decoded with the same
        // charset.
        byte[] buf = data.getBytes();
        if (socket == null)
            socket = new DatagramSocket();
        DatagramPacket sendPack = new DatagramPacket(buf, buf.length, InetAddress.getByName(sendAddress), sendPort);
        socket.setSoTimeout(timeoutMill);
        socket.setReuseAddress(true);
        socket.send(sendPack);

        if (AppUtils.isLogEnabled()) {
            Logger.getInstance().debug("sendAddress:" + sendAddress + "; sendPort:" + sendPort + ";\n msg:" + data);
        }

        // Replies longer than 4096 bytes are truncated to this buffer.
        byte[] buf2 = new byte[1024 * 4];
        DatagramPacket datagramPacket = new DatagramPacket(buf2, buf2.length);

        try {
            socket.receive(datagramPacket);
        } catch (SocketTimeoutException e) {
            // On a timeout the socket is closed and cleared so the next call creates a fresh one,
            // and the exception is rethrown to the caller. Any other IOException leaves the socket
            // open.
            socket.close();
            socket = null;
            throw e;
        }

        String result = null;
        if (datagramPacket.getData() != null) {
            // getLength is the number of bytes actually received, so the unused rest of the buffer
            // is left out of the string.
            result = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
        }

        socket.disconnect();

        Logger.getInstance().debug("sendUdpMsg result:" + result);
        return result;
    }
}
