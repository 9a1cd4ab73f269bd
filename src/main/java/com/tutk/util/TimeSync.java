/*
 * Holds shared static pacing state for playback, with timestamps compared in milliseconds against
 * System.currentTimeMillis. audioDropCheck compares audio with the last video timestamp to decide
 * whether an audio frame should be dropped, and may sleep while it waits. getVideoDuration turns
 * successive video timestamps into a display delay and shortens it when wall-clock time falls
 * behind. audioRelease and videoRelease reset each side; because every field is static, all
 * callers share one set of state.
 */
package com.tutk.util;

public class TimeSync {
	final public static int ERROR_DROP = -1;
	public static int videoDropCount = 0;
	public static long videoStartTime = 0;
	public static long lastVideoTimestamp = 0;
	public static long lastLatency = 0;
	public static long audioOffset = 0;
	public static long lastAudioTimestamp = 0;
	
	public static boolean audioDropCheck(long inTimestamp){
		int audioDuration = 0;
		boolean drop = false;
		
		if(lastAudioTimestamp != 0 && lastVideoTimestamp != 0){
			// A positive value means audio is ahead of video. For example, audio at 10800 and
			// video at 10000 give 800, so the thread sleeps 800 ms below.
			audioDuration = (int) (lastAudioTimestamp - lastVideoTimestamp);
		}
		
		if(audioDuration < -500){// audio far behind video: drop it
			long needDrop = inTimestamp - lastAudioTimestamp;
			audioOffset += (int)needDrop;
			lastAudioTimestamp = inTimestamp;
			return true;
		}
		else if(audioDuration > 500){// audio ahead of video: wait
			try {
				Thread.sleep(audioDuration);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return true;
			}
		}
		
		// The first call after a reset only records the timestamp. The second call seeds
		// audioOffset with wall-clock time, and later calls advance it by each timestamp gap, so
		// audioDelay measures how far real time has run past media time; a delay or gap over 500
		// marks the frame for dropping.
		if(lastAudioTimestamp != 0)
			if(audioOffset == 0)
				audioOffset = System.currentTimeMillis();
			else{
				int needDrop = (int) (inTimestamp - lastAudioTimestamp);
				audioOffset += needDrop;
				long audioDelay = System.currentTimeMillis() - audioOffset;
				if(audioDelay > 500 || needDrop > 500){
					drop = true;
				}
			}
		
		lastAudioTimestamp = inTimestamp;
		return drop;
	}
	public static void audioRelease(){
		lastAudioTimestamp = 0;
		audioOffset = 0;
	}
	public static void videoRelease(){
		videoDropCount = 0;
		videoStartTime = 0;
		lastVideoTimestamp = 0;
		lastLatency = 0;
	}
	public static int getVideoDuration(long inTimestamp){
		int durationExpect = 0;
		
		if(lastVideoTimestamp != 0)
			durationExpect = (int) (inTimestamp - lastVideoTimestamp);
		lastVideoTimestamp = inTimestamp;
		// A gap over 200 ms resets pacing. This call returns 0, and because lastVideoTimestamp is
		// also cleared, the next call's expected duration is 0 as well.
		if(durationExpect > 200){// gap between frames too large: restart timing
			videoDropCount = 0;
			lastVideoTimestamp = videoStartTime = 0;
			durationExpect = 0;
		}
		
		if(videoStartTime == 0){
			videoStartTime = System.currentTimeMillis();
		}
		else{
			long elapsed = System.currentTimeMillis() - videoStartTime;
			if(elapsed > 500){
				// Each call where elapsed exceeds 500 and has grown since the last check adds 5 to
				// the drop count. The eleventh such step gives 55, which is past 50, so pacing
				// resets and ERROR_DROP is returned.
				if(lastLatency != 0 && elapsed > lastLatency){// latency keeps growing
					videoDropCount += 5;
					if(videoDropCount > 50){
						videoDropCount = 0;
						lastVideoTimestamp = videoStartTime = 0;
						return ERROR_DROP;
					}
				}
				lastLatency = elapsed;
			}else if(elapsed <= 0){
				videoDropCount = 0;
			}
		}
		
		// For example, an expected 40 ms with a drop count of 10 returns 30, and videoStartTime
		// advances by 10 + 30 = 40. When the result clamps to 0, it advances by the drop count
		// alone.
		int realDuration = durationExpect - videoDropCount;
		if(realDuration <= 0)
			realDuration = 0;
		videoStartTime += videoDropCount + realDuration;
		return realDuration;
	}
}
