/*
 * Queues audio frames on top of FrameQueue. Each added frame is recorded as the last frame, and
 * also as the head frame when the queue was empty. getCount exposes the queue length.
 */
package com.tutk.util;

import com.tutk.IOTC.AVFrame;


/**
 * 音频队列：FrameQueue加了计数
 * */
public class AudioQueue extends FrameQueue{

	@Override
	public boolean put(AVFrame frame) {
		super.put(frame);
		lastFrame = frame;
		if(frames.size() == 0){
			headFrame = frame;
		}
		// frames.put can wait and throw InterruptedException; in that case the interrupt flag is
		// restored and false is returned.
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
}
