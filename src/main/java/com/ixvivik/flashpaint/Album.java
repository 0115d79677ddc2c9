/*
 * Holds one album's id, name, folder path, cover image path and count, plus the list of its Media
 * items. The fields are filled one at a time through setters, and addMediaItem appends to the
 * list, so an album is built up step by step rather than in a constructor.
 */
package com.ixvivik.flashpaint;

import java.util.ArrayList;
import java.util.List;

/**
 * One local album, a media bucket, as AlbumLoader builds it.
 */
public class Album {
	private String albumId;
	private String albumName;
	private String albumPath;
	private String albumCoverPath;
	/**
	 * Stored exactly as set; addMediaItem does not change it, so it can differ from the size of
	 * mediaList.
	 */
	private int mediaCount;
	/**
	 * Final and created with the object, so it is never null; getMediaList returns this same list,
	 * so a caller that changes it changes the album.
	 */
	private final List<Media> mediaList = new ArrayList<Media>();

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumPath() {
		return albumPath;
	}

	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	public String getAlbumCoverPath() {
		return albumCoverPath;
	}

	public void setAlbumCoverPath(String albumCoverPath) {
		this.albumCoverPath = albumCoverPath;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public List<Media> getMediaList() {
		return mediaList;
	}

	public void addMediaItem(Media media) {
		mediaList.add(media);
	}
}
