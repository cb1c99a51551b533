/*
 * A full-screen dialog that pages through a list of images, with a counter showing which one is on
 * screen. The image list and starting index arrive as the arguments "images" and "position".
 * onCreateView builds a ViewPager whose adapter inflates one zoomable view per page and loads the
 * file with Glide, and the page-change listener keeps the counter in step. The close button defers
 * to the activity's back handling, while the upload button returns the whole list to the caller as
 * the activity result and finishes the activity.
 */
package com.dortavio.construction_AP.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.multipickselector.models.Image;
import com.dortavio.construction_AP.utils.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlideshowDialogFragment extends DialogFragment {
    private String TAG = SlideshowDialogFragment.class.getSimpleName();
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TextView lblCount;
    private List<Image> images;
    /**
     * Overwritten from the "position" argument. getInt gives 0 when that key is absent.
     */
    private int selectedPosition = 0;
    private MainActivity activity;

    public SlideshowDialogFragment() {
    }

    /**
     * Sets no arguments. The caller must supply "images" and "position" through setArguments
     * before showing the dialog, because onCreateView reads both.
     */
    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the hosting activity to portrait, not only the dialog.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View v = inflater.inflate(R.layout.fragment_slideshow_dialog, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        lblCount = (TextView) v.findViewById(R.id.lbl_count);
        ImageView imgClose = (ImageView) v.findViewById(R.id.imgClose);
        TextView txtUpload = (TextView) v.findViewById(R.id.txtUpload);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The serialized argument has to be an ArrayList of Image for this cast to succeed.
        images = (ArrayList<Image>) getArguments().getSerializable("images");
        selectedPosition = getArguments().getInt("position");

        txtUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The full list, not just the current page, is put into the result intent as a
                // parcelable list.
                data.putParcelableArrayListExtra("", (ArrayList<? extends Parcelable>) images);
                // The result is set before finish so the caller that started this activity
                // receives it.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        myViewPagerAdapter = new MyViewPagerAdapter();

        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // The listener is registered before this call so the counter is correct from the first
        // frame.
        setCurrentItem(selectedPosition);
        return v;
    }

    private void setCurrentItem(int position) {
        // false makes the pager jump straight to the page without a scroll animation.
        viewPager.setCurrentItem(position, false);
        displayMetaInfo(selectedPosition);
    }

    //	page change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Keeps the counter in step with every swipe.
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void displayMetaInfo(int position) {
        // The position is zero-based, so the display adds one. For example, position 2 in a list
        // of 5 shows "3 of 5".
        lblCount.setText((position + 1) + " of " + images.size());
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is looked up from the activity on each page creation.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);

            TouchImageView imageViewPreview = (TouchImageView) view.findViewById(R.id.image_preview);

            // The page index maps directly to the list index, so getCount must match
            // images.size().
            Image image = images.get(position);

            // Load the image from its file path
            Glide.with(getContext()).load(new File(image.path))
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewPreview);

            // PagerAdapter requires the page to be added to the container here. The returned view
            // then acts as the key that isViewFromObject checks.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A plain identity check works because instantiateItem returns the page view itself as
            // its key.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view once it leaves the pager's kept range.
            container.removeView((View) object);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen black theme with no title bar is applied in onCreate, before the dialog
        // window is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
