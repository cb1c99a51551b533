/*
 * Shows a project's images in a grid. It asks the server for the image list of the project id
 * given to the factory and hands the result to GalleryAdapter, which loads images through the
 * Universal Image Loader singleton. initView prepares the loader, the grid and the view switcher,
 * then starts the request. The success listener fills the adapter and hides the single-image view
 * once there is at least one image, while the error listener shows a retry toast.
 */
package com.dortavio.construction_AP.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortavio.construction_AP.R;
import com.dortavio.construction_AP.DortaVioApplication;
import com.dortavio.construction_AP.activity.MainActivity;
import com.dortavio.construction_AP.adapter.GalleryAdapter;
import com.dortavio.construction_AP.model.ImageList;
import com.dortavio.construction_AP.model.ImageListCondition;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectImagesFragment extends Fragment implements Response.ErrorListener {

    private MainActivity activity;
    GalleryAdapter adapter;
    String projectId;
    ProjectImagesFragment fragment;
    ArrayList<String> listFileName = new ArrayList<>();
    ViewSwitcher viewSwitcher;
    GridView gridGallery;
    Handler handler;
    /**
     * The loader singleton fetched after the activity has initialised it, and shared with the
     * adapter.
     */
    ImageLoader imageLoader;
    ImageView imgSinglePick;


    public static ProjectImagesFragment newInstance(String projectId) {
        ProjectImagesFragment fr = new ProjectImagesFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        fr.setArguments(args);
        return fr;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        fragment = this;
        projectId = getArguments().getString("projectId");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_project_images, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, "Project Images");

        initView(getView());
    }

    private void initView(View view) {
        // The image loader must be set up before the adapter starts loading.
        activity.initImageLoader();
        // getInstance returns the singleton that initImageLoader has just configured.
        imageLoader = ImageLoader.getInstance();

        handler = new Handler();

        gridGallery = GenericView.findViewById(view, R.id.gridGallery);
        // Fast scroll adds a draggable thumb, which helps with long galleries.
        gridGallery.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(activity, imageLoader);
        // Single-pick mode, because the grid only displays images and does not collect a
        // selection.
        adapter.setMultiplePick(false);
        gridGallery.setAdapter(adapter);
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        // Child index 1 of the switcher is shown from the start. Which child that is depends on
        // the layout.
        viewSwitcher.setDisplayedChild(1);
        imgSinglePick = GenericView.findViewById(view, R.id.imgSinglePick);

        callImageList();
    }

    private void callImageList() {

        Map<String, String> params = new HashMap<>();
        params.put("project_id", projectId);
        // Progress is started here. The success listener or onErrorResponse stops it.
        activity.showProgress();
        DortaVioRequest<ImageList> rq = new DortaVioRequest<>(Request.Method.POST, Constants.IMAGELIST, params,
                ImageList.class, imageListListener, this
        );
        // Adding the request to the application's shared Volley queue sends it.
        DortaVioApplication.getInstance().getRequestQueue().add(rq);

    }

    Response.Listener<ImageList> imageListListener = new Response.Listener<ImageList>() {
        @Override
        public void onResponse(ImageList data) {
            parseImageList(data);
            activity.stopProgress();

        }
    };

    private void parseImageList(ImageList data) {


        ImageListCondition imagelistcondition = data.getImageListCondition();

        // "1" marks success. On any other flag the views are left as they are, and the listener
        // still stops the progress.
        if (imagelistcondition.getSuccess_flag().equals("1")) {
            gridGallery.setVisibility(View.VISIBLE);
            // The server's list goes to the adapter as returned, whether or not it has entries.
            adapter.setImageList(imagelistcondition.getImages());
            // The single-image view is hidden only for a non-null, non-empty list. For example, 3
            // images hides it, while 0 images or null leaves it visible.
            if (imagelistcondition.getImages() != null && imagelistcondition.getImages().size() > 0)
                imgSinglePick.setVisibility(View.GONE);

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error, whether network or parsing, gives the same toast and ends the progress
        // indicator.
        Toast.makeText(activity, "Please try again", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }


}
