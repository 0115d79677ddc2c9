/*
 * Plain holder for an image's id and file path, filled through setters; the id can be set but has
 * no getter.
 */
package com.ixvivik.flashpaint;

/**
 * One image of a local album.
 */
public class Media {
	private String mediaId;
	private String mediaPath;

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
}
