/*
 * Static helpers for image caching, job-offer filtering, spinner selection and sorting offers by
 * distance. Images are downloaded in batches. Each downloadImage call either warms Picasso's
 * memory cache from an existing file or counts and queues a missing id. downloadAllImages then
 * loads the queued ids. Each ImageTarget saves its image as a PNG and lowers the count on success
 * or failure. When the count reaches zero, the shared lists are cleared and onReady fires.
 * Queueing must therefore finish before downloadAllImages runs. Sponsor images skip the count.
 */
package com.alnovo.codehospitality.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.repository.network.NetConstants;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.ui.main.home.LocationsSpinnerAdapter;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CodeUtils {

	/**
	 * Picasso keeps only weak references to targets, so this list holds them until their loads
	 * finish.
	 */
	public static ArrayList<Target> imageTargets = new ArrayList<>();

	private static Picasso sPicasso;

	public interface DownloadImageEvents {
		void onReady();
	}

	private static DownloadImageEvents downloadImageEvents;
	public static ArrayList<String> downloadingImageIds = new ArrayList<>();
	/**
	 * Number of queued images not yet saved or failed. It changes only through the synchronized
	 * updateDownloadingImagesCount.
	 */
	public static int downloadingImages;

	public static void downloadAllImages(DownloadImageEvents events) {
		// An empty batch reports ready at once without storing events, so a later batch keeps
		// whatever listener it had.
		if (downloadingImages <= 0) {
			if (events != null) {
				events.onReady();
			}
			return;
		}
		downloadImageEvents = events;
		// A copy, because the last image's save thread clears the list when the batch ends.
		for (String id : new ArrayList<>(downloadingImageIds)) {
			LogUtils.w("downloadingImages", id + " - " + downloadingImages);
			Target target = picassoImageTarget(id, false, null);
			imageTargets.add(target);
			// Loads go through getPicasso so that each request carries the session token header.
			getPicasso(MyApplication.getInstance()).load(takeImageUrl(id)).into(target);
		}
	}

	public static void downloadImage(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		File file = getDownloadedImage(id);
		// An image already on disk is not counted; it is only loaded into Picasso's memory cache.
		if (!file.exists()) {
			updateDownloadingImagesCount(true);
			downloadingImageIds.add(id);
		} else {
			loadImageInCache(file);
		}
	}

	public static ArrayList<JobOffer> filterByJobType(ArrayList<JobOffer> offers, String filterType) {
		// A null filter or "All" returns the same list object, not a copy.
		if (filterType == null || "All".equals(filterType)) {
			return offers;
		}
		ArrayList<JobOffer> filteredOffers = new ArrayList<>();
		for (JobOffer offer : offers) {
			if (offer.getJobType().equals(filterType)) {
				filteredOffers.add(offer);
			}
		}
		return filteredOffers;
	}

	/**
	 * Example: with location "L1" and jobType "All", every offer whose location id is "L1" is
	 * kept. A null location or "ID_ALL" filters by job type only. Offers with a null location id
	 * or job type are skipped in the location path.
	 */
	public static ArrayList<JobOffer> filterByJobTypeAndLocation(ArrayList<JobOffer> offers, String jobType, String location) {
		ArrayList<JobOffer> filteredOffers = new ArrayList<>();
		if (offers == null) {
			return null;
		}

		if (location == null || location.equals("ID_ALL")) {
			return filterByJobType(offers, jobType);
		}

		for (JobOffer offer : offers) {
			if (offer.getLocationId() != null && offer.getJobType() != null) {
				if (jobType.equals("All")) {
					if (offer.getLocationId().equals(location)) {
						filteredOffers.add(offer);
					}
				} else {
					if (offer.getJobType().equals(jobType)) {
						if (offer.getLocationId().equals(location)) {
							filteredOffers.add(offer);
						}
					}
				}
			}
		}
		return filteredOffers;
	}

	@NonNull
	public static File getDownloadedImage(String id) {
		// Category and sponsor images share this directory in internal storage. It is created on
		// first use.
		File file = new File(MyApplication.getInstance().getFilesDir(), "imageCategories");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(file, id);
		return file;
	}

	/**
	 * Returns each distinct job type once, in no set order.
	 */
	public static HashSet<String> getJobTypes(ArrayList<JobOffer> offers) {
		HashSet<String> types = new HashSet<>();
		for (JobOffer offer : offers) {
			types.add(offer.getJobType());
		}
		return types;
	}

	/**
	 * Built once. The session token is read for each request; a null token sends an empty
	 * x-auth-token header.
	 */
	public static Picasso getPicasso(Context context) {
		if (sPicasso == null) {
			Picasso.Builder builder = new Picasso.Builder(context);
			OkHttpClient client = new OkHttpClient.Builder()
					.addInterceptor(chain -> {
						String apiToken = PersistenceManager.getSessionToken();
						Request newRequest = chain.request().newBuilder()
								.addHeader("x-auth-token", apiToken == null ? "" : apiToken)
								.build();
						return chain.proceed(newRequest);
					}).build();
			// The downloader uses the OkHttp client built above, whose interceptor adds the token
			// header.
			builder.downloader(new OkHttp3Downloader(client));

			sPicasso = builder.build();
		}
		return sPicasso;
	}

	private static void loadImageInCache(File file) {
		// fetch() warms the memory cache from the file without needing a target.
		Picasso.get().load(file).fetch();
	}

	/**
	 * If the file already exists, the callback gets its image without a download.
	 * singleDownload keeps this out of the batch count.
	 */
	public static void saveSponsorImageToFile(String id, Callback callback) {
		File file = getDownloadedImage(id);
		if (!file.exists()) {
			Target target = picassoImageTarget(id, true, callback);
			imageTargets.add(target);
			getPicasso(MyApplication.getInstance()).load(takeSponsorImageUrl(id)).into(target);
		} else callback.onImageLoaded(BitmapFactory.decodeFile(file.getPath()));
	}

	public static void selectLocation(Location location, LocationsSpinnerAdapter adapter, Spinner spinnerLocationFilter) {
		if (location == null || adapter == null || spinnerLocationFilter == null || adapter.getCount() <= 0) {
			return;
		}
		// If no item matches, the first item (index 0) is selected. Scanning from the end means
		// the last duplicate id wins.
		int idx = 0;
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			if (adapter.getItem(i) != null && location.getId().equals(adapter.getItem(i).getId())) {
				idx = i;
				break;
			}
		}
		spinnerLocationFilter.setSelection(idx);
	}

	public static void selectUserJobCategory(User user, Spinner spinner, ArrayList<JobCategory> jobCategories) {
		// The spinner only moves when its current item differs from the user's category. Positions
		// in jobCategories are used as spinner positions.
		if (user.getJobCategoryId() != null && spinner.getSelectedItem() != null) {
			JobCategory cat = (JobCategory) spinner.getSelectedItem();
			if (cat != null && !cat.getId().equals(user.getJobCategoryId())) {
				for (int i = jobCategories.size() - 1; i >= 0; i--) {
					if (user.getJobCategoryId().equals(jobCategories.get(i).getId())) {
						spinner.setSelection(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Same approach as selectUserJobCategory, using the user's location and locationsAll.
	 */
	public static void selectUserLocation(User user, Spinner spinner, ArrayList<Location> locationsAll) {
		if (user.getLocationId() != null && spinner.getSelectedItem() != null) {
			Location loc = (Location) spinner.getSelectedItem();
			if (loc != null && !loc.getId().equals(user.getLocationId())) {
				for (int i = locationsAll.size() - 1; i >= 0; i--) {
					if (user.getLocationId().equals(locationsAll.get(i).getId())) {
						spinner.setSelection(i);
						break;
					}
				}
			}
		}
	}

	public static void sortOffersByNearestToMe(ArrayList<Offer> offers, android.location.Location location) {
		if (offers == null || offers.size() == 0) {
			return;
		}
		// One Location object is reused for every offer. distanceTo gives metres, and the sort
		// puts the nearest offer first.
		android.location.Location l = new android.location.Location("");
		for (Offer offer : offers) {
			l.setLatitude(offer.getLatitude());
			l.setLongitude(offer.getLongitude());
			offer.distanceToMe = l.distanceTo(location);
		}
		Collections.sort(offers, (offer1, offer2) -> Float.compare(offer1.distanceToMe, offer2.distanceToMe));
	}

	/**
	 * Synchronized because save threads and the main thread both change the count. After a
	 * successful save, onReady runs on that save thread.
	 */
	private synchronized static void updateDownloadingImagesCount(boolean increase) {
		if (!increase) {
			downloadingImages--;
			if (downloadingImages <= 0) {
				imageTargets.clear();
				downloadingImageIds.clear();
				if (downloadImageEvents != null) {
					downloadImageEvents.onReady();
				}
			}
		} else {
			downloadingImages++;
		}
	}

	public static boolean isFavorite(Category category) {
		// Favourites are marked by the fixed category id "FAVOURITE".
		return category != null && category.getId().equals("FAVOURITE");
	}

	private static Target picassoImageTarget(String id, boolean singleDownload, Callback callback) {
		return new ImageTarget(id, singleDownload, callback);
	}

	public interface Callback {
		void onImageLoaded(Bitmap bitmap);
	}

	public static String takeImageUrl(String imageName) {
		// The image name is appended as the last path segment of the server image address.
		return NetConstants.getServerImageAddress() + "v1.0/images/" + imageName;
	}

	public static String takeSponsorImageUrl(String imageName) {
		return NetConstants.getServerImageAddress() + "v1.0/sponsors/" + imageName;
	}

	/**
	 * One per Picasso load. singleDownload excludes the target from the batch count, and the
	 * callback receives the bitmap, or null on failure.
	 */
	private static class ImageTarget implements Target {

		private String imageName;
		private Callback callback;
		private boolean singleDownload;

		public ImageTarget(String id, boolean singleDownload, Callback callback) {
			this.imageName = id;
			this.singleDownload = singleDownload;
			this.callback = callback;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// The caller gets the bitmap before it is written to disk.
			if (callback != null) {
				callback.onImageLoaded(bitmap);
			}
			// The PNG is written off the main thread. The count drops only after the write, so
			// batch completion follows every successful save.
			new Thread(() -> {
				File f = saveImageToFile(bitmap, imageName);
				if (!singleDownload) {
					updateDownloadingImagesCount(false);
				}
				LogUtils.w("image", "image saved to >>>" + f.getAbsolutePath());
			}).start();
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
			if (callback != null) {
				// A failed load passes null to the callback, and for batch images it still lowers
				// the count so the batch can finish.
				callback.onImageLoaded(null);
			}
			if (!singleDownload) {
				updateDownloadingImagesCount(false);
			}
			LogUtils.w("downloadingImages", "failed : " + imageName);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		private File saveImageToFile(Bitmap bitmap, String id) {
			// Any existing file with this id is overwritten.
			File file = getDownloadedImage(id);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				LogUtils.w("image size", "w : " + bitmap.getWidth() + " h : " + bitmap.getHeight());
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					// PNG is a lossless format, the compression factor (100) is ignored
					loadImageInCache(file);
				} else {
					// A file not written whole is deleted, so it is downloaded again.
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A file left half written after an I/O error is deleted, so it is not taken as
				// already downloaded.
				file.delete();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The returned path may point to a deleted file when the save failed.
			return file;
		}
	}
}
