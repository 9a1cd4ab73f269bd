/*
 * Plain holder for a video's path, name, duration text and thumbnail bitmap, with a getter and
 * setter for each field; nothing here fills in or checks the values.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

import android.graphics.Bitmap;

public class VideoFile {
	public String path;
	public String name;
	public String duration;
	public Bitmap image;
	public String getDuration() {
		return duration;
	}
	public Bitmap getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
