/*
 * Loads remote images into ImageViews through Glide, with a shared placeholder and error drawable,
 * plus circle-cropped and rounded-corner variants. loadImage first shows the placeholder and trims
 * the url. It then swaps in a fallback url if errorCache holds one, and it drops the request when
 * the context is null or a destroyed Activity. When a load fails for a ".alicdn." url ending in
 * ".jpg", it retries with a "_60x60.jpg" suffix through loadImageInner. On success, loadImageInner
 * records the original-to-fallback mapping in the static errorCache, so later calls go straight to
 * the working url.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.HashMap;

public class ImageLoaderManager {
	/**
	 * Maps an original (trimmed) url to a fallback url that loaded successfully; written only by
	 * loadImageInner and never cleared in this class.
	 */
	private static HashMap<String, String> errorCache = new HashMap<String, String>();
	/**
	 * Shared base options; methods that add a transformation clone it first, as loadCircleImage
	 * does, so this instance keeps only the placeholder and error drawables.
	 */
	public static RequestOptions defaultOptions = new RequestOptions()
			.placeholder(R.drawable.good_logo).error(R.drawable.good_logo);

	/**
	 * Unlike loadImage, this neither trims the url nor ignores an empty cached value; an uncached
	 * url is returned unchanged.
	 */
	public static String getContainsUrl(String url) {
		if (errorCache != null && errorCache.containsKey(url))
			return errorCache.get(url);
		return url;
	}

	public static void loadImage(Context context, String url, final ImageView iv) {
		loadImage(context, url, iv, null);
	}

	/**
	 * Skips the null check and the errorCache lookup that loadImage performs, so a null view or a
	 * cached fallback is not handled here.
	 */
	public static void loadCircleImage(Context context, String url,
			final ImageView iv) {
		RequestOptions options = defaultOptions.clone();
		options.circleCrop();
		Glide.with(context).load(url).apply(options).into(iv);
	}

	/**
	 * Loads with a rounded-corner transform of 4 and makes the view open the full url in
	 * ShowImageActivity on click; the activity is named by string, not by class reference.
	 */
	public static void loadCornorImage(Context context, String url,
			final ImageView iv) {
		if (iv == null) {
			return;
		}
		RequestOptions options = defaultOptions.clone();
		Glide.with(context).load(url).transform(new GlideRoundTransform(4))
				.apply(options).into(iv);
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty(url)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("imgurl", url);
					intent.setClassName(context,
							"com.tortarel.JustErp.lib.logic.activity.ShowImageActivity");
					intent.putExtras(bundle);
					// Starting an activity from a non-Activity context such as the application
					// context requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}
		});
	}

	public static void loadImage(final Context context, String url,
			final ImageView iv, RequestOptions assignOptions) {
		if (iv == null) {
			return;
		}
		// The placeholder is set before any early return, so a reused view never keeps an older
		// image, even when the url is empty.
		iv.setImageResource(R.drawable.good_logo);
		if (StringUtil.isEmpty(url)) {
			return;
		}
		// Trimming must come before the lookup because cache keys are the trimmed urls passed as
		// finalUrl.
		url = url.trim();
		if (errorCache != null && errorCache.containsKey(url)
				&& !StringUtil.isEmpty(errorCache.get(url))) {
			url = errorCache.get(url);
		}
		final String finalUrl = url;
		RequestOptions options = null;
		if (assignOptions == null) {
			options = defaultOptions.clone();
		} else {
			// A caller's options are used as given, not cloned.
			options = assignOptions;
		}
		if (context == null) {
			return;
		}
		// Glide rejects requests for a destroyed Activity, so the load is skipped.
		if (context instanceof Activity && assertIsDestroyed((Activity) context)) {
			return;
		}
		try {
			Glide.with(context).load(url)
					.listener(new RequestListener<Drawable>() {
						public boolean onLoadFailed(
								final GlideException e, Object model,
								com.bumptech.glide.request.target.Target<Drawable> target,
								boolean isFirstResource) {
							// Posting to the view's thread runs the retry, which touches the view
							// and starts a new request, on the UI thread.
							iv.post(new Runnable() {
								@Override
								public void run() {
									if (finalUrl.contains(".alicdn.")
											&& finalUrl.endsWith(".jpg")
											&& !finalUrl.endsWith("_60x60.jpg")) {
										loadImageInner(context, finalUrl,
												finalUrl + "_60x60.jpg", iv,
												assignOptions);
									}
									HashMap<String, String> errorVal = new HashMap<String, String>();
									errorVal.put("url", finalUrl);
								}
							});
							// Returning false lets Glide go on to show the error drawable.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource,
								Object model,
								com.bumptech.glide.request.target.Target<Drawable> target,
								DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					}).apply(options).into(iv);
		} catch (Exception ex) {
			iv.setImageResource(R.drawable.good_logo);
			ex.printStackTrace();
		}
	}

	/**
	 * key is the url that failed and url is the one actually loaded; only a successful load links
	 * them in errorCache.
	 */
	private static void loadImageInner(Context context, final String key,
			final String url, final ImageView iv,
			RequestOptions assignOptions) {
		if (iv == null) {
			return;
		}
		iv.setImageResource(R.drawable.good_logo);
		if (StringUtil.isEmpty(url)) {
			return;
		}
		RequestOptions options = null;
		if (assignOptions == null) {
			options = defaultOptions.clone();
		} else {
			options = assignOptions;
		}
		if (context == null) {
			return;
		}
		if (context instanceof Activity && assertIsDestroyed((Activity) context)) {
			return;
		}
		try {
			Glide.with(context).load(url)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e,
								Object model, Target<Drawable> target,
								boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource,
								Object model, Target<Drawable> target,
								DataSource dataSource, boolean isFirstResource) {
							errorCache.put(key, url);
							return false;
						}
					}).apply(options).into(iv);
		} catch (Exception ex) {
			iv.setImageResource(R.drawable.good_logo);
			ex.printStackTrace();
		}
	}

	/**
	 * Activity.isDestroyed exists only from API 17; older devices are treated as not destroyed.
	 */
	private static boolean assertIsDestroyed(Activity context) {
		return Build.VERSION.SDK_INT >= 17 && context.isDestroyed();
	}
}
