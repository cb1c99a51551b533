/*
 * Backs a grid of images from one of two sources: a list of locally picked files, or a list of
 * images from the server. The local list wins whenever it holds any entries; only when it is empty
 * and a server list is set does the grid show server thumbnails. getCount and getView make that
 * same choice, so the two must stay in step. Local files load through the injected ImageLoader,
 * and server thumbnails load through Glide. Each local entry carries its own selection flag, which
 * the select and query methods read and write.
 */
package com.dortavio.construction_AP.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.model.AllImages;
import com.dortavio.construction_AP.utils.CustomGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * getItem and every selection method work only on the local picks in data, never on imagesList.
 */
public class GalleryAdapter extends BaseAdapter {

	/**
	 * Public field that this class never reads; getView builds its own listener for each cell.
	 */
	public SimpleImageLoadingListener listener;
	ImageLoader imageLoader;
	List<AllImages> imagesList;
	private Context mContext;

	private LayoutInflater infalter;
	/**
	 * Locally picked files, in the order they were added; an empty list means the grid falls back
	 * to imagesList.
	 */
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	/**
	 * Read only when a cell is first inflated, so set it before the adapter is attached; recycled
	 * cells keep the tick visibility they were built with.
	 */
	private boolean isActionMultiplePick;

	@SuppressWarnings("static-access")
	public GalleryAdapter(Context c, ImageLoader imageLoader) {
		infalter = (LayoutInflater) c
				.getSystemService(c.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Follows the same source as getView: local picks whenever there are any.
		return (data.size() == 0 && imagesList != null) ? imagesList.size() : data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * Sets every local pick to the same state and redraws, so the ticks on screen follow.
	 */
	public void selectAll(boolean selection) {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).isSeleted = selection;
		}
		notifyDataSetChanged();
	}

	/**
	 * An empty local list counts as all selected, because the loop never finds an unselected
	 * entry.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;

		for (int i = 0; i < data.size(); i++) {
			if (!data.get(i).isSeleted) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	/**
	 * An empty local list gives false.
	 */
	public boolean isAnySelected() {
		boolean isAnySelected = false;

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted) {
				isAnySelected = true;
				break;
			}
		}

		return isAnySelected;
	}

	/**
	 * Returns a new list that holds the same CustomGallery objects, in grid order, so changing one
	 * of them also changes the adapter's entry.
	 */
	public ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted) {
				dataT.add(data.get(i));
			}
		}

		return dataT;
	}
	
	public void setImageList(List<AllImages> imagesList) {
		this.imagesList = imagesList;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not redraw; the caller must trigger a refresh, as addAll does right after it is called.
	 */
	public void setImageListWithoutUpdate(List<AllImages> imagesList) {
		this.imagesList = imagesList;
	}
	
	/**
	 * Replaces the local picks rather than appending to them. A null argument makes addAll throw
	 * after the clear, which leaves the list empty, and the grid is redrawn either way.
	 */
	public void addAll(ArrayList<CustomGallery> files) {

		try {
			this.data.clear();
			this.data.addAll(files);

		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * v must be a cell built by getView, because the ViewHolder is read from its tag. Only that
	 * cell's tick is updated, and no full redraw is done.
	 */
	public void changeSelection(View v, int position) {

		if (data.get(position).isSeleted) {
			data.get(position).isSeleted = false;
		} else {
			data.get(position).isSeleted = true;
		}

		((ViewHolder) v.getTag()).imgQueueMultiSelected.setSelected(data.get(
				position).isSeleted);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			convertView = infalter.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView
					.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView
					.findViewById(R.id.imgQueueMultiSelected);

			if (isActionMultiplePick) {
				holder.imgQueueMultiSelected
						.setVisibility(View.VISIBLE);
			} else {
				holder.imgQueueMultiSelected
						.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(data != null && data.size() > 0) {
				holder.imgQueue.setTag(position);
				try {
					imageLoader.displayImage("file://"
									+ data.get(position).sdcardPath,
							holder.imgQueue, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// Shows the file straight away if it exists, before the loader
									// finishes, so the cell is not blank while loading.
									File imgFile = new File(
											data.get(position).sdcardPath);

									if (imgFile.exists()) {

										holder.imgQueue
												.setImageURI(Uri.fromFile(imgFile));

									}
									super.onLoadingStarted(imageUri, view);
								}

							});
					if (isActionMultiplePick) {
						holder.imgQueueMultiSelected
								.setSelected(data.get(position).isSeleted);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				Glide.with(mContext)
						.load(imagesList.get(position).getThumb_url())
						.placeholder(R.drawable.ic_noimage)
						.into(holder.imgQueue);
			}
		return convertView;
	}

	public class ViewHolder {
		ImageView imgQueue;

		ImageView imgQueueMultiSelected;
	}

	/**
	 * Clears both the disc cache and the memory cache of the shared loader, so other users of the
	 * loader are affected too.
	 */
	public void clearCache() {
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}
	
	/**
	 * With no local picks left, the grid shows imagesList again if one is set.
	 */
	public void clear(){
		data.clear();
		notifyDataSetChanged();
	}
}
