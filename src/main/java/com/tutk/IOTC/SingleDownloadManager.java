/*
 * Downloads files from a camera over a second AV client, one request at a time, and passes
 * received data to a listener. Callers enqueue request strings and call startDownload;
 * RequestSenderThread sends each as an IO control and waits on recvLock. A camera reply of type
 * 2130706437 with a positive index and status 2 launches ClientStartThread while no client is
 * ready; that thread starts the AV client, sends a ready request and starts FrameReceiveThread.
 * Once a client is ready, later replies send the ready request directly. stopDownload ends the
 * threads, stops the AV client and unregisters the listener.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.avioctrldefine.AVIOCTRLDEFs;
import com.tutk.avioctrldefine.int32_t;
import com.tutk.log.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SingleDownloadManager implements IRegisterIOTCListener {
	public Camera camera;
	public RequestSenderThread requestThread;
	public ClientStartThread clientThread;
	public FrameReceiveThread receiveThread;
	/**
	 * Requests are only picked up after startDownload notifies requestLock, so enqueue first and
	 * then call it.
	 */
	public RequestQuene mRequestQuene = new RequestQuene();
	/**
	 * Shared wait point: the sender waits here after each request and the receiver after draining;
	 * notifyAll wakes both.
	 */
	public Object recvLock = new Object();
	public Object requestLock = new Object();
	public int channel = -1;
	public int clientIndex = -1;
	/**
	 * Handle from avClientStart2; it stays -1 until a start succeeds, and stopDownload only stops
	 * it when it is non-negative.
	 */
	public int avClientIndex = -1;
	public boolean clientReady = false;
	/**
	 * Set by stopDownload under this manager's monitor, which ClientStartThread also holds when it
	 * checks the flag.
	 */
	private boolean stopped = false;
	/** The camera's own password, for the AV client that receives the files. */
	public String password;
	public List<String> download_list = new ArrayList<String>();

	public SingelDownloadListener downloadListener;

	public class RequestQuene {
		public LinkedList<String> queue = new LinkedList<String>();

		// 从队列尾加元素
		public synchronized void Enqueue(String item) {
			queue.addLast(item);
		}

		// 从队列头删除元素
		public synchronized String Dequeue() {
			if (!queue.isEmpty()) {
				return queue.removeFirst();
			} else
				return null;
		}

		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}

		// 清空队列
		public synchronized void removeAll() {
			if (!queue.isEmpty()) {
				queue.clear();
			}
		}
	}

	public SingleDownloadManager(Camera camera, int channel, String password) {
		this.camera = camera;
		this.channel = channel;
		this.password = password;
		// Registers at once, so replies reach receiveIOCtrlData from construction until
		// stopDownload unregisters.
		this.camera.registerIOTCListener(this);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from any camera other than the one passed to the constructor are ignored.
		if (this.camera != camera) {
			return;
		}

		switch (avIOCtrlMsgType) {
			case 2130706437: {
				int server_ip = int32_t.toInteger(data, 4);
				byte play_status = data[8];
				Log.i("SingleDownloadManager", "DOWNLOAD FILE RESP " + server_ip + " " + (int) play_status);

				if (server_ip > 0 && camera != null && play_status == 2) {
					if (!this.clientReady) {
						// The null check keeps one start attempt in flight; a failed attempt
						// clears clientThread so the next qualifying reply retries.
						if (clientThread == null) {
							clientThread = new ClientStartThread(server_ip);
							clientThread.start();
						}
					} else {
						// With a client already running, the reply's index gets a ready request
						// and recvLock waiters wake.
						this.camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(server_ip));
						synchronized (recvLock) {
							recvLock.notifyAll();
						}
					}
				}
				break;
			}
		}

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmInfoBuf, byte[] frameInfo, boolean isKeyFrame, int frameIndex) {
	}

	public class FrameReceiveThread extends Thread {
		public volatile boolean running = true;
		public int avClientIndex = -1;

		@Override
		public void run() {
			// Copied once; ClientStartThread sets the outer field before starting this thread, so
			// the copy is the started handle.
			avClientIndex = SingleDownloadManager.this.avClientIndex;
			while (running) {
				if (avClientIndex >= 0) {
					while (download_list.size() > 0) {
						if (!running) {
							break;
						}

						byte[] frameBuf = new byte[256 * 1024];
						int[] frameSize = new int[1];
						int[] frameIndex = new int[1];
						int[] outBufSize = new int[1];
						byte[] header = new byte[16];
						int[] frameNumber = new int[1];

						int nReadSize = -1;
						// Each read is followed by a 200 ms sleep; the loop ends once a read
						// returns zero or more, and only positive counts reach the listener.
						while (nReadSize < 0) {
							if (!running) {
								break;
							}
							nReadSize = AVAPIs.avRecvFrameData2(avClientIndex, frameBuf, frameBuf.length, frameSize, outBufSize, header, header.length, frameIndex, frameNumber);
							Log.i("SingleDownloadManager", "nReadSize = " + nReadSize);
							if (nReadSize > 0) {
								if(downloadListener != null){
									downloadListener.getDownload(frameBuf, nReadSize);
								}
							}
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Parks until the next recvLock notify; an interrupt from stopDownload wakes it
				// and the cleared running flag ends the loop.
				synchronized (recvLock) {
					try {
						recvLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public class ClientStartThread extends Thread {
		public int[] resend = new int[1];
		public int[] servtype = new int[1];
		public int result = -1;
		public int index = -1;

		public ClientStartThread(int ip) {
			index = ip;
		}

		@Override
		public void run() {
			if (index > 0) {
				result = AVAPIs.avClientStart2(camera.getMSID(), "admin", password, 30, servtype, index, resend);
				Log.i("SingleDownloadManager", "avClientStart2 " + result + " resend =  " + resend[0]);

				// A non-negative result counts as started. clientReady then sends later responses
				// down the resend path instead of starting another client.
				if (result >= 0) {
					// Holding the manager's monitor means either stopDownload sees the new handle
					// and stops it, or this thread sees stopped and stops it itself.
					synchronized (SingleDownloadManager.this) {
						if (stopped) {
							AVAPIs.avClientStop(result);
							return;
						}
						clientIndex = index;
						avClientIndex = result;
						clientReady = true;
						SingleDownloadManager.this.camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(clientIndex));
						synchronized (recvLock) {
							recvLock.notifyAll();
						}

						if (receiveThread == null) {
							receiveThread = new FrameReceiveThread();
							receiveThread.start();
						}
					}
				} else {
					// Clearing the field lets the next reply with status 2 start a fresh attempt.
					clientThread = null;
				}
			}
		}

	}

	public class RequestSenderThread extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				if (!mRequestQuene.isEmpty()) {
					String req = mRequestQuene.Dequeue();
					Log.i("SingleDownloadManager", "send req = " + req);
					// Sends the dequeued string on the manager's channel; the thread then waits on
					// recvLock, so only one request is outstanding.
					camera.sendIOCtrl(0, 2130706436, AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent(channel, req, (byte) 2));

					synchronized (recvLock) {
						try {
							recvLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				else {
					synchronized (requestLock) {
						try {
							// Rechecked under requestLock so a startDownload notify that lands
							// after the outer check is not missed.
							if (mRequestQuene.isEmpty()) {
								requestLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	
	public void setSingelDownloadListener(SingelDownloadListener listener){
		this.downloadListener = listener;
	}

	public void startDownload() {
		if (requestThread == null) {
			requestThread = new RequestSenderThread();
			requestThread.start();
		}

		synchronized (requestLock) {
			// Wakes a sender idle on an empty queue so newly enqueued requests are sent.
			requestLock.notifyAll();
		}

	}

	public void stopDownload() {
		if (requestThread != null) {
			requestThread.running = false;
			// The interrupt breaks a wait on recvLock or requestLock; with running false the loop
			// then exits.
			requestThread.interrupt();
			requestThread = null;
		}

		synchronized (this) {
			stopped = true;
			if (receiveThread != null) {
				receiveThread.running = false;
				if (avClientIndex >= 0) {
					AVAPIs.avClientStop(avClientIndex);
				}
				receiveThread.interrupt();
				receiveThread = null;
			}
		}

		// A start still running in avClientStart2 is handled by its own stopped check.
		if (clientThread != null) {
			clientThread.interrupt();
			clientThread = null;
		}

		this.camera.unregisterIOTCListener(this);

	}

	public void unregisterSingleDownload() {
		// Only drops the listener; the threads keep running until stopDownload.
		this.downloadListener = null;
	}

}
