/*
 * Loads pictures by URL, starting a plain thread per request. load first checks the shared
 * imageCache and, on a hit, shows the bitmap at once. Otherwise it downloads the bytes with the
 * image loader's downloader, decodes them, writes the raw bytes to app storage, and caches the
 * bitmap. It then posts show to the main thread through the static handler. show sets the bitmap
 * either as the background or as src.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An ImageView that loads a picture from a URL in the background. Each download is kept in
 * imageCache under its URL and saved with openFileOutput under the last segment of its URL,
 * where the lists read it back.
 */
public class LoadingImageView extends ImageView {

	/**
	 * Static and synchronized, so it is shared by every instance across threads. It is keyed by
	 * the full URL, so the same picture under two URLs is downloaded twice.
	 */
	public static Map<String, Bitmap> imageCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Bound to the main looper, so show runs on the UI thread wherever load was called from.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Optional; when it is unset, the view's own context is used for downloading and writing the
	 * file.
	 */
	private Context context;

	public LoadingImageView(Context context) {
		super(context);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Shown until a picture is loaded. */
	public void setDefaultBackground(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	/** Loads the picture as the background; null leaves the view as it is. */
	public void setBackgroundUrl(String url) {
		load(url, true);
	}

	/** Loads the picture as the image (src). */
	public void setImageUrl(String url) {
		load(url, false);
	}

	private void load(final String url, final boolean background) {
		if (url == null) {
			return;
		}
		Bitmap cached = imageCache.get(url);
		if (cached != null) {
			show(cached, background);
			return;
		}
		final Context ctx = context != null ? context : getContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new BaseImageDownloader(ctx).getStream(url, null);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// read returns -1 at end of stream, and the loop also stops on 0.
					for (int n; (n = in.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					byte[] data = bytes.toByteArray();
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Bytes that do not decode are neither saved nor cached, and the view keeps
					// what it showed.
					if (bitmap == null) {
						return;
					}
					// The file name is the text after the last '/', so a/b/pic.jpg is saved as
					// pic.jpg. Two URLs with the same last segment write to the same file.
					FileOutputStream out = ctx.openFileOutput(
							url.substring(url.lastIndexOf('/') + 1), Context.MODE_PRIVATE);
					out.write(data);
					out.close();
					imageCache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							show(bitmap, background);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void show(Bitmap bitmap, boolean background) {
		if (background) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		} else {
			setImageBitmap(bitmap);
		}
	}
}
