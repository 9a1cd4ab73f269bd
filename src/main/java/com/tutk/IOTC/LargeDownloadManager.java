/*
 * Pulls files from a camera over an AV client channel, driven by IO control messages.
 * DownloadThread opens one client on a given channel, reads frames until one carries the end flag,
 * hands each frame to the listeners and then parks until it is started again. MultiDownloadThread
 * drains a request queue: for each entry it sends a download request and blocks on responseLock.
 * receiveIOCtrlData records whether the camera accepted and which channel to use. The thread then
 * reuses a single AV client, writes the frames to the entry's store path and reports getFinish.
 * stopDownload ends both threads, stops their clients, deletes an unfinished file and unregisters
 * from the camera.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.tutk.avioctrldefine.int32_t;
import com.tutk.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class LargeDownloadManager implements IRegisterIOTCListener {
    private static final String TAG = "LargeDownloadManager";

    /**
     * FIFO of pending multi-file requests. Every method synchronizes on the queue object, so
     * callers and the worker thread can share it.
     */
    public class RequestQuene {
        /**
         * req_path is sent to the camera in the download request; store_path is the local file the
         * received bytes go to.
         */
        public class DownloadInfo {
            public String req_path;
            public String store_path;

            public DownloadInfo(String req_path, String store_path) {
                this.req_path = req_path;
                this.store_path = store_path;
            }
        }

        public LinkedList<DownloadInfo> queue = new LinkedList<>();

        /**
         * Returns null on an empty queue rather than letting removeFirst throw.
         */
        public synchronized DownloadInfo Dequeue() {
            if (queue.isEmpty()) {
                return null;
            }
            return queue.removeFirst();
        }

        public synchronized void Enqueue(String req_path, String store_path) {
            queue.addLast(new DownloadInfo(req_path, store_path));
        }

        public synchronized boolean isEmpty() {
            return queue.isEmpty();
        }

        public synchronized void removeAll() {
            if (queue.isEmpty() == false) queue.clear();
        }
    }

    /**
     * Guarded by synchronizing on the list itself. Worker threads iterate a copy from
     * snapshotListeners().
     */
    public ArrayList<LargeDownloadListener> listeners = new ArrayList<>();
    public RequestQuene mRequestQuene = new RequestQuene();
    public Camera camera;
    public DownloadThread downloadThread;
    public MultiDownloadThread multiDownloadThread;
    /**
     * DownloadThread waits here after each transfer or a failed client start; startDownload
     * notifies it to run another pass.
     */
    public Object downloadLock = new Object();
    /**
     * Pairs each download request sent by MultiDownloadThread with the response handled in
     * receiveIOCtrlData.
     */
    public Object responseLock = new Object();
    /**
     * Set once the multi-download client has started, so later queued files reuse sessionId.
     * stopDownload resets it.
     */
    public boolean clientStarted = false;
    /**
     * MultiDownloadThread idles on this while the queue is empty; startMultiDownload wakes it.
     */
    public Object multiDownloadLock = new Object();
    public ArrayList<String> pendingFiles = new ArrayList<>();
    /**
     * Sent inside every download request.
     */
    public int onlineNumber = -1;
    /** The camera's own password, for the AV client that receives the files. */
    public String password;

    /**
     * Starts its AV client once at the top of run(). Each pass of the outer loop then receives one
     * transfer and waits on downloadLock.
     */
    public class DownloadThread extends Thread {

        public int channel = -1;
        public int sessionId = -1;
        /**
         * One-element arrays act as out-parameters of avClientStart2.
         */
        public int[] servType = new int[1];
        public int[] authResult = new int[1];
        /**
         * Cleared from another thread by stopDownload, so it is volatile for visibility.
         */
        public volatile boolean running = true;

        public DownloadThread(int channel) {
            this.channel = channel;
        }

        public void run() {
            // A negative channel ends the thread before any client is started.
            if (channel < 0) {
                return;
            }
            // A negative result means the start failed. Each pass then only logs and waits;
            // nothing here retries the start.
            this.sessionId = AVAPIs.avClientStart2(camera.getMSID(), "admin", password, 30, authResult, channel, servType);
            while (this.running) {
                if (this.sessionId >= 0) {
                    // Each pass first sends the receive-ready message for this channel, then
                    // reads.
                    camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(channel));
                    // 256 * 1024 = 262144 bytes per frame. The 16-byte info buffer carries the
                    // start flag at index 12 and the end flag at index 13.
                    byte[] frame = new byte[256 * 1024];
                    int[] frameSize = new int[1];
                    int[] frameInfoSize = new int[1];
                    int[] outBufSize = new int[1];
                    byte[] frameInfo = new byte[16];
                    int[] frameCount = new int[1];

                    boolean first = false;
                    boolean end = false;
                    while (end == false && this.running) {
                        int ret = AVAPIs.avRecvFrameData2(
                                sessionId,
                                frame,
                                frame.length,
                                frameSize, // frameSize maybe < the real size of frame
                                frameInfoSize, // frameInfoSize maybe < the real size of frame info
                                frameInfo,
                                frameInfo.length,
                                outBufSize,
                                frameCount
                        );
                        Log.i(TAG, "nReadSize = " + ret);
                        // A positive result is the number of bytes received. Zero or a negative
                        // result falls through to the 200 ms sleep and tries again.
                        if (ret > 0) {
                            boolean START = frameInfo[12] == 1;
                            boolean END = frameInfo[13] == 1;
                            Log.i(TAG, "END = " + (int) frameInfo[13] + "START = " + (int) frameInfo[12] + " " + frameCount[0]);

                            //等待START封包到來
                            if (!first) {
                                // The continue also skips the sleep, so frames ahead of the start
                                // frame are read and dropped without delay.
                                if (START != true) {
                                    continue;
                                } else {
                                    first = true;
                                }
                            }

                            // The first 72 bytes of the start frame are only logged. Listeners
                            // still get the whole buffer, those bytes included.
                            if (frameCount[0] == 0) {
                                if (START == true) {
                                    String path = new String(frame, 0, 72);
                                    Log.i(TAG, "path = " + path);
                                }
                            }


                            // The same frame array is overwritten by the next receive, so a
                            // listener that keeps data must copy it during the callback.
                            if (listeners.size() > 0) {
                                for (LargeDownloadListener l : snapshotListeners()) {
                                    l.getDownload(frame, ret, START, END);
                                }
                            }

                            if (END) {
                                end = true;
                            }
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.i(TAG, "client start err " + this.sessionId);
                }
                // Parks until startDownload notifies or stopDownload interrupts. On wake-up the
                // loop checks running and reuses the same sessionId.
                synchronized (downloadLock) {
                    try {
                        downloadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Processes mRequestQuene one entry at a time. It opens its AV client on the channel from the
     * first accepted response.
     */
    public class MultiDownloadThread extends Thread {
        public int channel = -1;
        public int sessionId = -1;
        public int[] servType = new int[1];
        public int[] authResult = new int[1];
        public volatile boolean running = true;
        /**
         * True from the moment a file is opened until its end frame arrives. stopDownload deletes
         * storePath while it is still true.
         */
        public boolean fileIncomplete = true;
        public RequestQuene.DownloadInfo currentRequest;
        public String storePath;
        /**
         * Written by receiveIOCtrlData under responseLock and read here after the wait returns.
         */
        private boolean requestAccepted = false;

        @Override
        public void run() {
            while (running) {
                if (mRequestQuene.isEmpty() == false) {
                    currentRequest = mRequestQuene.Dequeue();
                    synchronized (responseLock) {
                        // Reset before sending so a result left over from an earlier request
                        // cannot be taken for this one.
                        requestAccepted = false;
                        camera.sendIOCtrl(0, 2130706436, AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent(onlineNumber, currentRequest.req_path, (byte) 0));
                        try {
                            // Blocks until receiveIOCtrlData gets a response and
                            // notifies responseLock.
                            responseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A rejection, or a wait ended by interrupt before any response, drops this
                    // entry and moves on to the next.
                    if (!requestAccepted) {
                        continue;
                    }

                    // The client starts only once per thread lifetime, using the channel from the
                    // response. Later files reuse it.
                    if (!clientStarted && channel >= 0) {
                        this.sessionId = AVAPIs.avClientStart2(camera.getMSID(), "admin", password, 30, authResult, channel, servType);
                    }

                    // If the start failed, sessionId stays negative and the accepted request is
                    // dropped without receiving.
                    if (sessionId >= 0) {
                        clientStarted = true;
                        camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(channel));
                        byte[] frame = new byte[256 * 1024];
                        int[] frameSize = new int[1];
                        int[] frameInfoSize = new int[1];
                        int[] outBufSize = new int[1];
                        byte[] frameInfo = new byte[16];
                        int[] frameCount = new int[1];

                        boolean first = false;
                        boolean end = false;
                        FileOutputStream output = null;
                        // Kept in a field so stopDownload can find and delete a partly written
                        // file.
                        storePath = currentRequest.store_path;
                        File file = new File(storePath);
                        try {
                            // If the file cannot be opened, output stays null. Later writes then
                            // throw and are caught, and getFinish is not sent.
                            output = new FileOutputStream(file.getPath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        fileIncomplete = true;
                        while (end == false && this.running) {
                            int ret = AVAPIs.avRecvFrameData2(
                                    sessionId,
                                    frame,
                                    frame.length,
                                    frameSize, // frameSize maybe < the real size of frame
                                    frameInfoSize, // frameInfoSize maybe < the real size of frame info
                                    frameInfo,
                                    frameInfo.length,
                                    outBufSize,
                                    frameCount
                            );
                            Log.i(TAG, "nReadSize = " + ret);
                            if (ret > 0) {
                                boolean START = frameInfo[12] == 1;
                                boolean END = frameInfo[13] == 1;
                                Log.i(TAG, "END = " + (int) frameInfo[13] + "START = " + (int) frameInfo[12] + " " + frameCount[0]);


                                //等待START封包到來
                                if (!first) {
                                    if (START != true) {
                                        continue;
                                    } else {
                                        first = true;
                                    }
                                }


                                try {
                                    // A start frame begins with a 72-byte header, logged as the
                                    // path; only the rest is stored. For example, ret = 1000
                                    // writes 928 bytes from offset 72. Other frames are written
                                    // whole.
                                    if (START == true) {
                                        String path = new String(frame, 0, 72);
                                        Log.i(TAG, "path = " + path);
                                        output.write(frame, 72, ret - 72); // WRITE FRAME DATA
                                    } else {
                                        output.write(frame, 0, ret); // WRITE FRAME DATA
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The end flag marks the file complete and reports req_path to
                                // each listener.
                                if (END) {
                                    end = true;
                                    fileIncomplete = false;
                                    if (output != null && listeners.size() > 0) {
                                        for (LargeDownloadListener l : snapshotListeners()) {
                                            l.getFinish(currentRequest.req_path); // finish download a file
                                        }
                                    }
                                }
                            }
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Closed whether the loop ended on the end flag or because running was
                        // cleared.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The queue is checked again under the lock. Enqueue does not notify, so the
                    // thread sleeps until startMultiDownload notifies or it is interrupted.
                    synchronized (multiDownloadLock) {
                        try {
                            if (mRequestQuene.isEmpty()) {
                                multiDownloadLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }


    /**
     * Registers with the camera so download responses reach receiveIOCtrlData. The password is
     * used by both threads when starting their AV client.
     */
    public LargeDownloadManager(Camera camera, int online_number, String password) {
        this.camera = camera;
        this.onlineNumber = online_number;
        this.password = password;
        this.camera.registerIOTCListener(this);
    }

    public void addItem(String path) {
        pendingFiles.add(path);
    }

    /**
     * Copies under the list's lock, so listeners can be added or removed while callbacks run on a
     * worker thread.
     */
    private ArrayList<LargeDownloadListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Frame, session and channel callbacks are not used by this manager.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int pFormat, byte[] pFrmInfoBuf, boolean months, int pTimeStamp) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        // Ignores messages from any camera other than the one given to the constructor.
        if (this.camera != camera) return;
        switch (avIOCtrlMsgType) {
            case 2130706437: {

                // Bytes 4..7 carry the transfer channel, and byte 8 a result code. Only 0 lets
                // the waiting thread go on with the transfer.
                int channel = int32_t.toInteger(data, 4);
                Log.i(TAG, "DOWNLOAD_FILE_RESP " + channel + " perpose " + data[8]);
                // notifyAll runs on every response, accepted or not, so the waiting thread wakes
                // and reads requestAccepted. The channel is replaced only on acceptance.
                synchronized (responseLock) {
                    if (multiDownloadThread != null) {
                        multiDownloadThread.requestAccepted = data[8] == 0;
                        if (data[8] == 0) {
                            multiDownloadThread.channel = channel;
                        }
                    }
                    responseLock.notifyAll();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
    }

    /**
     * The first call creates the thread on the given channel. Later calls ignore the channel and
     * wake the parked thread for another pass. A listener is added once at most.
     */
    public void startDownload(int channel, LargeDownloadListener objLargeDownload) {
        if (downloadThread == null) {
            downloadThread = new DownloadThread(channel);
            downloadThread.start();
        } else {
            synchronized (downloadLock) {
                downloadLock.notifyAll();
            }
        }
        synchronized (listeners) {
            if (listeners.contains(objLargeDownload) == false) listeners.add(objLargeDownload);
        }
    }

    /**
     * Call after adding entries to mRequestQuene. The first call starts the thread; later calls
     * wake it when it is idle. A listener is added once at most.
     */
    public void startMultiDownload(LargeDownloadListener objLargeDownload) {
        if (multiDownloadThread == null) {
            multiDownloadThread = new MultiDownloadThread();
            multiDownloadThread.start();
        } else {
            synchronized (multiDownloadLock) {
                multiDownloadLock.notifyAll();
            }
        }
        synchronized (listeners) {
            if (listeners.contains(objLargeDownload) == false) listeners.add(objLargeDownload);
        }
    }

    /**
     * Clears running before stopping each client, then interrupts, which breaks out of the lock
     * waits and sleeps. After this the manager gets no further IO control responses from the
     * camera.
     */
    public void stopDownload() {
        if (downloadThread != null) {
            downloadThread.running = false;
            if (downloadThread.sessionId >= 0) {
                AVAPIs.avClientStop(downloadThread.sessionId);
            }
            downloadThread.interrupt();
            downloadThread = null;
        }

        if (multiDownloadThread != null) {
            multiDownloadThread.running = false;
            if (multiDownloadThread.fileIncomplete && multiDownloadThread.storePath != null) {
                File file = new File(multiDownloadThread.storePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (multiDownloadThread.sessionId >= 0) {
                AVAPIs.avClientStop(multiDownloadThread.sessionId);
            }
            // Lets a new MultiDownloadThread start its own client.
            clientStarted = false;
            multiDownloadThread.interrupt();
            multiDownloadThread = null;
        }

        this.camera.unregisterIOTCListener(this);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void unregisterLargeDownload(LargeDownloadListener objLargeDownload) {
        synchronized (listeners) {
            if (listeners.contains(objLargeDownload) == true) listeners.remove(objLargeDownload);
        }
    }
}
