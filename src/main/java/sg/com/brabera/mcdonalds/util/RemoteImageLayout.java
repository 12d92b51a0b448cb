package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.api.RestClient;
import app.navigation.App;
import app.navigation.BitmapCache;
import app.navigation.TaskRunner;
import res.AnimationIds;

/**
 * A LinearLayout containing the image view and progress bar for the remote
 * image. Classes extending from this class need to implement the abstract
 * methods to provide the cache directory, URL, cache key and placeholder for
 * the image.
 * 
 * @param <T>
 *            The data object associated with the image represented by this view
 */
public abstract class RemoteImageLayout<T> extends LinearLayout {

	/**
	 * An image view that adjusts its size according to the aspect ratio of the image
	 */
    public class AdjustingImageView extends ImageView {

        public AdjustingImageView(Context context) {
            super(context);
        }

        /**
         * When the height is wrap_content, it is derived from the width to keep the image's aspect
         * ratio. For example, a 400x300 drawable in an 800 px wide slot measures 800x600. The
         * intrinsic width must be positive, which also rules out a division by zero.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if ((getDrawable() != null) && (getLayoutParams().height == LayoutParams.WRAP_CONTENT) && getDrawable().getIntrinsicWidth() > 0) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // This is integer math, so it multiplies before dividing: 300 * 800 / 400 = 600.
                // Dividing first would truncate 300 / 400 to 0.
                int height = (getDrawable().getIntrinsicHeight() * width) / getDrawable().getIntrinsicWidth();
                setAdjustViewBounds(true);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
            }
        }

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
		}
        
    }

    /**
     * Loads the image off the UI thread, from disk first and then from the network. The layout is
     * held only weakly so a discarded view can be collected while the task runs, and every
     * callback checks it for null.
     */
    private class ImageLoadTask extends AsyncTask<T, Void, Bitmap> {

        private final int height;
        private final int width;
        private WeakReference<RemoteImageLayout<T>> viewRef;

        public ImageLoadTask(RemoteImageLayout<T> copyInto, int width, int height) {
            this.viewRef = new WeakReference<RemoteImageLayout<T>>(copyInto);
            this.width = width;
            this.height = height;
        }

        /**
         * Downloads the model's image into the cache directory under its key, then decodes it.
         * Returns null when the URL is blank, the download fails or the file does not decode. In
         * the last two cases the file is deleted so later disk lookups do not find it.
         */
        private Bitmap downloadAndDecode(T model, int width, int height) throws IOException {
		    // Makes onProgressUpdate show the spinner on the UI thread before the network work
		    // starts.
		    publishProgress();
            Bitmap bitmap = null;
            String imgUrl = encodeUrl(model);
            if (!StringUtils.isBlank(imgUrl)) {
            	String imageKey = getFileName(model);
                File imgFile = new File(getCacheDirectory(), imageKey);
            	BufferedInputStream bis = null;
            	OutputStream os = null;
            	HttpURLConnection conn = null;
                
                try {
                    DebugLogger.debug(RemoteImageLayout.class, "Loading image: " + imgUrl);
                    int retry = 0;
                    // Retry up to 5 times while no valid response code is returned
                    while (++retry <= 5) {
                		if (retry > 1) {
                			conn.disconnect();
                			DebugLogger.warn(RestClient.class, "Failed, try again: " + retry);
                		}
                		conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                		// Asks for an uncompressed body so the bytes written to the file are the
                		// image itself.
                		conn.setRequestProperty("Accept-Encoding", "identity");
                		conn.setReadTimeout(25000);
                		conn.setConnectTimeout(10000);
                		conn.setChunkedStreamingMode(0);
                		conn.connect();
                		// getResponseCode gives -1 when no valid HTTP response was read. The loop
                		// stops at the first real status, or after the fifth attempt whatever the
                		// result, so conn is set after the loop.
                		if (conn.getResponseCode() != -1 || retry >= 5) {
                			break;
                		}
                    }
                    
                    int response =  conn.getResponseCode();
                	DebugLogger.debug(RemoteImageLayout.class, "Status: " + response);
                	// Follows one redirect by hand, for statuses 300 to 307 except 304 (not
                	// modified) and 306 (unused). The Location is resolved against the current URL
                	// so relative targets work. Only a single hop is followed, with shorter
                	// timeouts.
                	if (response >= HttpURLConnection.HTTP_MULT_CHOICE && response <= 307 && response != 306 && response != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        String location = conn.getHeaderField("Location");
                    	DebugLogger.debug(RemoteImageLayout.class, "Redirect to : " + location);
                		HttpURLConnection original = conn;
                		conn = (HttpURLConnection) new URL(conn.getURL(), conn.getHeaderField("Location")).openConnection();
                		original.disconnect();
                		conn.setRequestProperty("Accept-Encoding", "identity");
                		conn.setReadTimeout(5000);
                		conn.setConnectTimeout(5000);
                		conn.setChunkedStreamingMode(0);
                	}
                    bis = new BufferedInputStream(conn.getInputStream());
                    int temp = 0;
                    // The file is written and decoded while holding MarketUtils.lock, so other
                    // code that synchronizes on it never sees a half-written file.
                    synchronized (MarketUtils.lock ) {
                        os = new FileOutputStream(imgFile);
                        byte[] buffer = new byte[1024];
                        while((temp = bis.read(buffer)) != -1) {
                        	os.write(buffer, 0, temp);
                        }
                        // Decodes from the file just written, so the disk copy and the returned
                        // bitmap come from the same bytes.
                        bitmap = decodeAndCache(imgFile, model, width, height);
                        if (bitmap == null) {
                        	//delete the file since it's not useful
                        	imgFile.delete();
                        }
                    }
                    
                } catch (Exception e) {
                	//delete the file if something went wrong
                	imgFile.delete();
                } finally {
                	// Each release is guarded on its own, so one that was never opened or fails to
                	// close does not stop the others.
                	try {
                		bis.close();
                	} catch (Exception e) {}
                	try {
                		os.close();
                	} catch (Exception e) {}
                	try {
                		conn.disconnect();
                	} catch (Exception e) {}
                }
            } 
            return bitmap;
        }

        /**
         * Returns null without loading if the view is already gone. Any error is logged and also
         * gives null, which onPostExecute turns into the placeholder.
         */
        @Override
        protected Bitmap doInBackground(T... params) {
            if (viewRef.get() == null) return null;

            try {
                T model = params[0];
                // Unlike the 0x0 disk check in loadImage, this decode uses the requested size.
                Bitmap bitmap = loadDrawableBitmap(model, width, height);
                if (bitmap == null) {
                    bitmap = loadFromDisk(model, width, height);
                }
                if (bitmap == null) {
                    bitmap = downloadAndDecode(model, width, height);    
                }
                return bitmap;
            } catch (Exception e) {
                DebugLogger.error(getClass(), "An error occured !", e);
            }
            return null;
        }

        /**
         * Runs on the UI thread. A bitmap fades in and replaces the spinner. With no bitmap the
         * spinner is hidden and, if enabled, the placeholder is shown.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	Animation animationIn = AnimationUtils.loadAnimation(App.getInstance(), AnimationIds.imageIn);
            RemoteImageLayout<T> remoteImageHolder = viewRef.get();
            if (remoteImageHolder != null) {
                if (bitmap != null) {
                	remoteImageHolder.imageView.setImageBitmap(bitmap);
                    remoteImageHolder.imageView.startAnimation(animationIn);
                    remoteImageHolder.imageView.setVisibility(VISIBLE);
                	remoteImageHolder.progressBar.setVisibility(GONE);
                } else {
                	remoteImageHolder.progressBar.setVisibility(GONE);
                	if (remoteImageHolder.usePlaceHolder) {
	                	// The task does not keep the model, so the placeholder is asked for with
	                	// null.
	                	remoteImageHolder.imageView.setImageResource(getPlaceholderResId(null));
	                	remoteImageHolder.imageView.setVisibility(VISIBLE);
                	}
                }
            }
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            RemoteImageLayout<T> remoteImageHolder = viewRef.get();
            if (remoteImageHolder != null) {
	        	remoteImageHolder.progressBar.setVisibility(View.VISIBLE);
	        	remoteImageHolder.imageView.setVisibility(View.GONE);
            }
        }

    }
    
    private Context context;
    private ImageView imageView;
    private ProgressBar progressBar;
    private final boolean usePlaceHolder;
    private final boolean cacheable;
    private ImageLoadTask currentTask;
    
    /**
     * Attributes are read without a namespace. scaleType must be an ImageView.ScaleType constant
     * name such as CENTER_CROP, or valueOf throws. usePlaceHolder defaults to true and cacheable
     * to false.
     */
    public RemoteImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        String scaleType = attrs.getAttributeValue(null, "scaleType");
        usePlaceHolder = attrs.getAttributeBooleanValue(null, "usePlaceHolder", true);
        cacheable = attrs.getAttributeBooleanValue(null, "cacheable", false);
        setupViews(context, scaleType);
    }

    /**
     * Checks if the image corresponding to the given model is in the cache disk
     * directory. Returns the image, if it exists, decoded with the width and
     * height (optionals) and cached if it is enabled for the given model.
     * Returns null when nothing is found.
     */
    protected Bitmap loadFromDisk(T model, int reqWidth, int reqHeight) {
        String imageKey = getFileName(model);
        File imgFile = new File(getCacheDirectory(), imageKey);
        synchronized (MarketUtils.lock) {
            if (imgFile.exists()) {
            	return decodeAndCache(imgFile, model, reqWidth, reqHeight);
            }
        }
    	return null;
    }

    /**
     * Loads the bitmap from memory
     */
    private Bitmap loadFromMemory(T model) {
    	if (isCacheable(model)) {
	    	String imageKey = getFileName(model);
	    	return BitmapCache.getInstance().get(imageKey);
    	}
    	return null;
    }


	/**
     * Sets up the views to build the image view and progress bar
     */
    private void setupViews(Context context, String scaleType) {
    	this.context = context;
        
        //Create image view
    	imageView = new AdjustingImageView(this.context);
    	imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT /* width */, LayoutParams.MATCH_PARENT /* height */));
        if (scaleType != null) {
            imageView.setScaleType(ImageView.ScaleType.valueOf(scaleType));
        }
        
        //Create progress bar
        progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLarge);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp);
        progressBar.setIndeterminate(true);
        
        // The image and the spinner share this layout, and the callers keep only one of them
        // visible at a time.
        addView(imageView);
        addView(progressBar);
    }

	public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    	imageView.setVisibility(View.GONE);
	}

	/**
     * Decodes an image without exceeding the given size and places it in memory
     * if this view is cacheable
     */
    protected Bitmap decodeAndCache(File f, T model, int reqWidth, int reqHeight) {
        // The bitmap is cached under the model's key at the size decoded here, and loadFromMemory
        // returns it at that size.
        Bitmap bitmap = BitmapCache.decodeSampledFile(f, reqWidth, reqHeight);
        if (isCacheable(model) && (bitmap != null)) {
            String imageKey = getFileName(model);
            BitmapCache.getInstance().put(imageKey, bitmap);
        }
        return bitmap;
    }
    
    /**
     * Same as decodeAndCache but for a drawable resource. The result is stored under the model's
     * key, so it is what loadFromMemory returns for that model afterwards.
     */
    protected Bitmap decodeResourceAndCache(int resId, T model, int reqWidth, int reqHeight) {
        Bitmap bitmap = BitmapCache.decodeSampledResource(resId, reqWidth, reqHeight);
        if (isCacheable(model) && (bitmap != null)) {
            String imageKey = getFileName(model);
            BitmapCache.getInstance().put(imageKey, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns the key used to store and retrieve the image from cache
     */
    protected abstract String getFileName(T model);

    /**
     * Returns the remote URL from where the image should be retrieved
     */
    protected abstract String encodeUrl(T model);

    /**
     * Returns the directory where downloaded images will be placed
     */
    protected abstract File getCacheDirectory();

    /**
     * Returns the resource id for the placeholder bitmap to show when no image
     * could be loaded or downloaded
     */
    protected abstract int getPlaceholderResId(T model);

    /**
     * An image the app itself holds for the model, or null
     */
    protected Bitmap loadDrawableBitmap(T model, int reqWidth, int reqHeight) {
        return null;
    }

    /**
     * Whether the app itself holds a thumbnail for the model
     */
    protected boolean hasThumbnail(T model) {
        return false;
    }

    /**
     * Whether the image of the given model should be cached or not
     */
    protected boolean isCacheable(T model) {
        // Defaults to the cacheable attribute. Subclasses may decide per model.
        return cacheable;
    }

    /**
     * Loads an image file and places it in the image view. This method first
     * checks the memory and cache directory for the image. If it cannot find
     * the image, a background process is launched to download and decode the
     * image. Once completed, the image is shown with an animation.
     */
    public void loadImage(T model, int reqWidth, int reqHeight) {
    	if (currentTask != null) {
    	    currentTask.cancel(false);
    	    currentTask = null;
    	}
    	//Set layout parameters to clear up rows
    	LayoutParams lp = new LayoutParams(getLayoutParams());
	    // The image view takes a copy of this layout's parameters.
	    imageView.setLayoutParams(lp);
        // Both children stay hidden until the image source is known.
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        //Find image in memory first
        Bitmap bitmap = loadFromMemory(model);
        if (bitmap == null) {
        	//Not in memory, find in cache directory
            bitmap = loadFromDisk(model, 0, 0);
        }
        // A bitmap found in memory or on disk is shown at once, with no spinner or animation.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else if (model != null) {
	    	DebugLogger.debug(RemoteImageLayout.class, "Image not in cache: " + getFileName(model));
	        //Not in cache either, try to download it
	        //We only do this when we have a model since otherwise the image url is probably null anyway
	        ImageLoadTask task = new ImageLoadTask(this, reqWidth, reqHeight);
	        try {
	            // The task shows the spinner itself once it starts.
	            currentTask = task;
	            TaskRunner.execute(task, model);
	        } catch (Exception e) {
	            DebugLogger.error(getClass(), "Exception for " + model, e);
	        }
        } else {
            // With no model nothing is downloaded, and the placeholder is requested for the null
            // model.
            progressBar.setVisibility(View.GONE);
            if (usePlaceHolder) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(getPlaceholderResId(model));	
            }
        }
        
    }

	public void setColorFilter(ColorFilter colorFilter) {
		imageView.setColorFilter(colorFilter);
	}

	public void setImageBitmap(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Despite the name, this only calls loadImage with the current measured size, which is 0x0
	 * before the first layout pass.
	 */
	public void setImageDrawable(T model) {
		loadImage(model, this.getMeasuredWidth(), this.getMeasuredHeight());
	}

}
