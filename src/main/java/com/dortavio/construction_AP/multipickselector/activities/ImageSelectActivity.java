/*
 * Lists every image path from the device's media store in a multi-pick grid and caps the selection
 * at a limit taken from the starting intent. onCreate stores that limit in the shared static
 * Constants.limit, sets up the image loader and GalleryAdapter, then fills the adapter from
 * getGalleryPhotos. Each tap passes the limit check before changeSelection runs; Done turns the
 * selected CustomGallery paths into Image objects and opens SlideshowDialogFragment on them,
 * starting at the first.
 */
package com.dortavio.construction_AP.multipickselector.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.adapter.GalleryAdapter;
import com.dortavio.construction_AP.fragment.SlideshowDialogFragment;
import com.dortavio.construction_AP.multipickselector.helpers.Constants;
import com.dortavio.construction_AP.multipickselector.models.Image;
import com.dortavio.construction_AP.utils.CustomGallery;

import java.util.ArrayList;

/**
 * Grid of the device's images; the user picks up to the given limit, then SlideshowDialogFragment
 * previews them and its Upload returns them as this activity's result.
 */
public class ImageSelectActivity extends AppCompatActivity {

    /**
     * Owns the grid's items and their selection state; both click handlers read it.
     */
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        // Written into a static field, so the value stays in force for every later tap and for any
        // other code reading Constants.limit; without the extra, DEFAULT_LIMIT applies.
        Constants.limit = getIntent().getIntExtra(Constants.INTENT_EXTRA_LIMIT, Constants.DEFAULT_LIMIT);

        // Initialises the process-wide ImageLoader with the default configuration only if no
        // earlier code has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        adapter = new GalleryAdapter(this, ImageLoader.getInstance());
        adapter.setMultiplePick(true);

        GridView gridView = (GridView) findViewById(R.id.grid_view_image_select);
        gridView.setEmptyView(findViewById(R.id.tv_image_select_empty));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks only new picks at the limit: with a limit of 3 and three images selected,
                // tapping a fourth shows the toast, while tapping a selected one still deselects
                // it.
                if (!adapter.getItem(position).isSeleted && adapter.getSelected().size() >= Constants.limit) {
                    Toast.makeText(ImageSelectActivity.this, getString(R.string.picker_limit_exceeded, Constants.limit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                adapter.changeSelection(view, position);
            }
        });

        Button btnDone = (Button) findViewById(R.id.btn_image_select_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelected();
            }
        });

        // Loaded synchronously on the main thread, after both listeners are in place.
        adapter.addAll(getGalleryPhotos());
    }

    private void showSelected() {
        ArrayList<CustomGallery> selected = adapter.getSelected();
        // The slideshow needs at least one image, so an empty selection only shows a toast.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.picker_select_one, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Image> images = new ArrayList<Image>();
        for (CustomGallery item : selected) {
            // Copies each path into an Image so the list can go into the dialog's Bundle as
            // Serializable.
            images.add(new Image(item.sdcardPath));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", images);
        bundle.putInt("position", 0);
        SlideshowDialogFragment dialog = SlideshowDialogFragment.newInstance();
        dialog.setArguments(bundle);
        // The tag slideshow lets the dialog be found again with findFragmentByTag.
        dialog.show(getSupportFragmentManager(), "slideshow");
    }

    /**
     * Paths of the images in the device's media store; a null cursor means there are none.
     */
    private ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        // Asks only for the DATA column, the file path, with no filter and no sort order, so rows
        // arrive in the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = cursor.getString(dataColumn);
                galleryList.add(item);
            }
            cursor.close();
        }
        return galleryList;
    }
}
