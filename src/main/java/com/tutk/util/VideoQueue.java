/*
 * Queues video frames on top of FrameQueue and keeps the frame numbering unbroken at both ends.
 * put accepts only I-frames or the frame numbered one after the last one accepted. get discards
 * frames that do not follow the last one returned unless they are I-frames. getKeyFrame discards
 * frames until it reaches an I-frame and records it as the head frame.
 */
package com.tutk.util;

import com.tutk.IOTC.AVFrame;


/**
 * Video frame queue that only accepts I-frames or frames continuing the frame number sequence.
 * */
public class VideoQueue extends FrameQueue{
	public long lastGotFrameNumber = 0;
	public long lastPutFrameNumber = 0;
	@Override
	public AVFrame get(){
		AVFrame frame = super.get();
		if(frame == null) return null;
		// A frame that does not fit is dropped by calling get again, until one fits or the queue
		// yields null.
		if(frame.getFrameHead().isIFrame() || lastGotFrameNumber + 1 == frame.getFrameNumber()){
			lastGotFrameNumber = frame.getFrameNumber();
		}else{
			return get();
		}
		return frame;
	}

	@Override
	public boolean put(AVFrame frame) {
		super.put(frame);
		// For example, after frame 7, frame 8 is accepted, while frame 10 is refused until an
		// I-frame restarts the sequence.
		if(frame.getFrameHead().isIFrame() || lastPutFrameNumber + 1 == frame.getFrameNumber()){
			lastPutFrameNumber = frame.getFrameNumber();
		}
		else{
			if(lastPutFrameNumber + 1 != frame.getFrameNumber()){
				String.format("No. %d -> No.%d", Long.valueOf(lastPutFrameNumber), Long.valueOf(frame.getFrameNumber()));
			}
			return false;
		}
		lastFrame = frame;
		if(frames.size() == 0){
			headFrame = frame;
		}
		try {
			frames.put(frame);
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
	}
	
	public int getCount(){
		return frames.size();
	}
	
	/**
	 * Returns null if the queue empties before an I-frame appears.
	 */
	public AVFrame getKeyFrame(){
		AVFrame frame = get();
		if(frame == null)
			return null;
		if(frame.getFrameHead().isIFrame()){
			headFrame = frame;
			return headFrame;
		}
		else
			return getKeyFrame();
	}
}
