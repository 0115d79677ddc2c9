/*
 * Loads the device's image library off the main thread and groups it into albums for a listener.
 * doInBackground first checks the storage or media-image permission and returns null when it is
 * missing. Otherwise getAlbumList builds albumMap once from a MediaStore query keyed by bucket id,
 * then sets each album's cover and moves any album named camera to the front. onPostExecute hands
 * the list, or null, to the listener on the main thread. albumMap stays filled afterwards, so
 * getAlbumMediaList can look up an album's media by directory path once loading has run.
 */
package com.ixvivik.flashpaint;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AlbumLoader extends AsyncTask<Object, Object, Object> {
	private static final String TAG = AlbumLoader.class.getSimpleName();

	/**
	 * Callback registered through setAlbumLoaderListener; it receives null, not an empty list,
	 * when the permission check in doInBackground fails.
	 */
	public interface AlbumLoaderListener {
		/**
		 * 加载本地相册信息完毕后调用
		 */
		void onLoadFinished(List<Album> albumList);
	}

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * ContentResolver
	 */
	private ContentResolver contentResolver;

	/**
	 * 存储相册信息的HashMap，以相册id作为key，因为id没有重复的
	 */
	private HashMap<String, Album> albumMap = new HashMap<String, Album>();

	/**
	 * 存储缩略图信息的HashMap 以图片id为key来取相应的缩略图路径
	 */
	private HashMap<String, String> thumbnailMap = new HashMap<String, String>();

	/**
	 * 是否已经将相应的相册信息整合好
	 */
	private boolean hasBuildAlbumInfo;

	/**
	 * May stay null, in which case the loaded list is simply dropped in onPostExecute.
	 */
	private AlbumLoaderListener albumLoaderListener;

	/**
	 * Instances come from newInstance; the ContentResolver is taken once here and reused by both
	 * the image query and the thumbnail query.
	 */
	private AlbumLoader(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();

		hasBuildAlbumInfo = false;
	}

	public static AlbumLoader newInstance(Context context) {
		return new AlbumLoader(context);
	}

	/**
	 * 根据内容提供者获取相册列表
	 */
	private void buildAlbumInfo() {
		// 获取缩略图
		getThumbnailInfo();

		// 查询的列
		String[] columns = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.PICASA_ID, MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

		// 依据外部存储这一个参数取得所有外部存储上的图片
		Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// 查询全部图片，按图片修改时间进行倒序排序，这样最新的图片会最前面
		Cursor query = contentResolver.query(external, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED
				+ " desc");

		// 是否移动到了第一个位置，是的话则证明有数据
		if (query.moveToFirst()) {
			// 以下四个变量是取得相应列的索引值
			int imageIdColumn = query.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int pathColumn = query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The bucket id is the album key.
			int bucketIdColumn = query.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int bucketColumn = query.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			// The do-while body runs first because moveToFirst already proved there is a row; a
			// continue inside jumps straight to the moveToNext test, so a skipped row still
			// advances the cursor.
			do {
				// An exception from one row is printed and only that row is dropped, for example a
				// file name with no dot, where lastIndexOf(".") is -1 and substring throws.
				try {
					String path = query.getString(pathColumn);
					// Title is the text between the last slash and the last dot:
					// "/sdcard/DCIM/Camera/IMG_1.jpg" gives "IMG_1", while " .jpg" strips to an
					// empty string and is skipped.
					String title = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
					// 跳过文件名为空白的图片
					if (title.replaceAll(" ", "").length() <= 0) {
						continue;
					}
					String imgId = query.getString(imageIdColumn);

					String albumId = query.getString(bucketIdColumn);

					String albumName = query.getString(bucketColumn);

					// The first row seen for a bucket creates its album, so with newest-first
					// ordering the album name and path come from the most recently modified image
					// in that bucket.
					Album album = albumMap.get(albumId);
					if (album == null) {
						album = new Album();
						album.setAlbumId(albumId);
						album.setAlbumName(albumName);
						// Directory part of the path, e.g. "/sdcard/DCIM/Camera";
						// getAlbumMediaList matches against exactly this string.
						album.setAlbumPath(path.substring(0, path.lastIndexOf("/")));
						albumMap.put(albumId, album);
					}

					Media media = new Media();
					media.setMediaId(imgId);
					media.setMediaPath(path);
					// The count rises with each addMediaItem, keeping it equal to the list size
					// that getAlbumList indexes with getMediaCount() - 1.
					album.setMediaCount(album.getMediaCount() + 1);

					album.addMediaItem(media);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (query.moveToNext());
		}
		// Closed whether or not the query returned rows.
		query.close();

		hasBuildAlbumInfo = true;
	}

	/**
	 * 获取相册列表
	 */
	private List<Album> getAlbumList() {
		// 先判断是否有加载相册信息
		if (!hasBuildAlbumInfo) {
			// Builds only once per loader; a second pass would append every image to its album
			// again and double the counts.
			buildAlbumInfo();
		}

		List<Album> albumList = new ArrayList<Album>();
		Set<Entry<String, Album>> entries = albumMap.entrySet();
		for (Entry<String, Album> entry : entries) {
			Album album = entry.getValue();
			// The guard keeps the index from reaching -1; since rows arrive newest first, the last
			// item, and so the cover, is the oldest image in the album.
			if (album.getMediaCount() > 0) {
				// 取相册中最后一张图片的Path作为封面
				album.setAlbumCoverPath(album.getMediaList().get(album.getMediaCount() - 1).getMediaPath());
			}

			// A camera album, matched ignoring case, is inserted at index 0; the rest keep HashMap
			// iteration order, which is unspecified, and if several albums match, the last one
			// iterated ends up first.
			if (album.getAlbumName() != null && album.getAlbumName().equalsIgnoreCase("camera")) {
				albumList.add(0, album);
			} else {
				albumList.add(album);
			}

		}
		return albumList;
	}

	/**
	 * 获取缩略图列表
	 */
	private void getThumbnailInfo() {
		// 查询的列
		String[] columns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		// 依据外部存储这一个参数取得所有外部存储上的图片的缩略图
		Uri external = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		// 按照类型MINI_KIND取出
		Cursor query = MediaStore.Images.Thumbnails.queryMiniThumbnails(contentResolver, external,
				MediaStore.Images.Thumbnails.MINI_KIND, columns);

		if (query.moveToFirst()) {
			// 以下两个变量是取得相应列的索引值
			int imageIdColumn = query.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int pathColumn = query.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			// Maps image id to mini-thumbnail path; the int id is turned into a String so keys
			// have the same form as the string ids read in buildAlbumInfo.
			do {
				// 缩略图对应的图片id
				int imageId = query.getInt(imageIdColumn);
				// 缩略图的路径
				String thumbnailPath = query.getString(pathColumn);
				// 以图片id为key，缩略图路径为value存入
				thumbnailMap.put(String.valueOf(imageId), thumbnailPath);
			} while (query.moveToNext());
		}
		query.close();
	}

	public void setAlbumLoaderListener(AlbumLoaderListener listener) {
		this.albumLoaderListener = listener;
	}

	public boolean checkStoragePermission() {
		int permissionResult;
		// From Android 13 (API 33) reading images is governed by READ_MEDIA_IMAGES instead of
		// READ_EXTERNAL_STORAGE, so the permission checked depends on the SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
		} else {
			permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (permissionResult == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			// When the read permission is missing, a granted write-storage permission is also
			// accepted.
			permissionResult = ContextCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionResult == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// 获取相册列表
		if (!checkStoragePermission()) {
			// Returning null here, rather than an empty list, lets the listener distinguish a
			// missing permission from a library with no images.
			return null;
		}
		return getAlbumList();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (albumLoaderListener != null) {
			// Unchecked cast; result is either the list from getAlbumList or null.
			albumLoaderListener.onLoadFinished((List<Album>) result);
		}
	}

	/**
	 * Finds the album by its directory path, not its display name. Returns null when nothing
	 * matches, including before the loader has run.
	 */
	public List<Media> getAlbumMediaList(String albumPath) {
		// Matching uses equals, so a trailing slash or any other difference in the path misses,
		// and a null albumPath never matches.
		Set<Entry<String, Album>> entries = albumMap.entrySet();
		for (Map.Entry<String, Album> entry : entries) {
			Album album = entry.getValue();
			if (album.getAlbumPath().equals(albumPath)) {
				return album.getMediaList();
			}
		}

		return null;
	}
}
