/*
 * Universal Image Loader downloader that changes only how file URIs are opened. A video file
 * yields a stream of its thumbnail; any other file is decoded and compressed through BitmapUtils,
 * then re-encoded into memory before the loader reads it. All other URI schemes are handled by
 * BaseImageDownloader.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImImageDownloader extends BaseImageDownloader {

	public ImImageDownloader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	public ImImageDownloader(Context context) {
		super(context);
	}

	
    /** {@inheritDoc} */
    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        // Strips the file scheme prefix from the URI to get a local file path.
        String filePath = ImageDownloader.Scheme.FILE.crop(imageUri);
        // The video check uses only the URI's extension, not the file's content.
        if (isVideoFileUri(imageUri)) {
            return getVideoThumbnailStream(filePath);
        } else {
        	// 本地图片先压缩再加载
        	Bitmap bmp =  BitmapUtils.getCompressedImage(filePath, 800, 800,200);
        	byte[] bytes = BitmapUtils.bmpToByteArray(bmp, true);
        	
        	InputStream in = new BufferedInputStream(new ByteArrayInputStream(bytes), BUFFER_SIZE);
			// Wrapping the stream lets the loader read the exact byte count as the content length.
			return new ContentLengthInputStream(in, bytes.length);
        }
    }

    private boolean isVideoFileUri(String uri) {
        // An unknown or missing extension gives a null MIME type, so such a file is treated as an
        // image.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
        return mimeType != null && mimeType.startsWith("video/");
    }

    private InputStream getVideoThumbnailStream(String filePath) {
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        // A video that yields no thumbnail returns a null stream instead of throwing.
        return bmp == null ? null : new ByteArrayInputStream(BitmapUtils.bmpToByteArray(bmp, true));
    }
    
}
