// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

/**
 * AV clients for the files a camera sends on request (IO control 0x7F000004, whose reply names
 * the channel to open).
 */
public class AVAPIs {
    /**
     * Opens channel of session sid: a client index above 0, or -1 if the camera offers no such
     * channel or refuses the login.
     */
    public static int avClientStart2(int sid, String account, String password, int timeoutSeconds, int[] serviceType,
                                     int channel, int[] resend) {
        return SimDevice.startClient(sid, channel, account, password);
    }

    /**
     * Copies the next piece of the file into buf and returns its size, or -1 when none is waiting.
     * frameInfo[12] is 1 on the first piece, which starts with the file's 72-byte path, and
     * frameInfo[13] is 1 on the last; frameIndex counts the pieces from 0.
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameIndex) {
        int size = SimDevice.receive(avIndex, buf, bufSize, frameInfo, frameIndex);
        if (size > 0) {
            outBufSize[0] = size;
            outFrameSize[0] = size;
            outFrameInfoSize[0] = frameInfo.length;
        }
        return size;
    }

    public static void avClientStop(int avIndex) {
        SimDevice.stopClient(avIndex);
    }
}
