/*
 * Shows the images of one project task and lets the user pick more from the device. On start it
 * passes the task ids to MainActivity, posts the project and task ids to the task-images endpoint,
 * and gives the returned list to GalleryAdapter, which shows it as Glide thumbnails. A button
 * opens ImageSelectActivity with a pick limit. The public pick methods take the result Intents and
 * load the chosen paths into the adapter as local picks, which then take priority over the server
 * list. The same paths are recorded in the activity's listFileName in pick order.
 */
package com.dortavio.construction_AP.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dortavio.construction_AP.multipickselector.activities.ImageSelectActivity;
import com.dortavio.construction_AP.multipickselector.models.Image;
import com.dortavio.construction_AP.request.DortaVioRequest;
import com.dortavio.construction_AP.utils.Constants;
import com.dortavio.construction_AP.utils.CustomGallery;
import com.dortavio.construction_AP.utils.GenericView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the Volley error listener for the image-list request.
 */
public class ImagesFragment extends Fragment implements Response.ErrorListener {

    GridView gridGallery;
    Button btnGalleryPickMul;
    String projectId, project_task_id, project_task_user_id;
    ImagesFragment fragment;
    ImageLoader imageLoader;
    GalleryAdapter adapter;
    ViewSwitcher viewSwitcher;
    ImageView imgSinglePick;
    /**
     * Upper bound of picks, handed to the picker.
     */
    int numberOfImagesToSelect = Constants.NUMBER_OF_IMAGES_TO_SELECT;
    private MainActivity activity;

    /**
     * The three ids travel only through the arguments; onCreate reads them back.
     */
    public static ImagesFragment newInstance(String projectId, String project_task_id, String project_task_user_id) {
        ImagesFragment imgFragment = new ImagesFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("project_task_id", project_task_id);
        args.putString("project_task_user_id", project_task_user_id);
        imgFragment.setArguments(args);
        return imgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        fragment = this;
        projectId = getArguments().getString("projectId");
        project_task_id = getArguments().getString("project_task_id");
        project_task_user_id = getArguments().getString("project_task_user_id");
        // Gives the task ids to the activity, which holds them for use beyond this fragment.
        activity.setProject_task_id(project_task_id);
        activity.setProject_task_user_id(project_task_user_id);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_images, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.setFocus(fragment, "Task Images");
        initView(getView());
    }


    private void initView(View view) {

        // The shared ImageLoader must be configured before getInstance is used to display images,
        // so initialisation comes first.
        activity.initImageLoader();
        imageLoader = ImageLoader.getInstance();
        gridGallery = GenericView.findViewById(view, R.id.gridGallery);
        gridGallery.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(activity, imageLoader);
        // Set before the adapter is attached, so every cell is inflated with the selection tick
        // hidden.
        adapter.setMultiplePick(false);
        gridGallery.setAdapter(adapter);

        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        // Starts on the second child, which holds the single-pick preview; the pick methods switch
        // to the first child, the grid.
        viewSwitcher.setDisplayedChild(1);

        imgSinglePick = GenericView.findViewById(view, R.id.imgSinglePick);
        btnGalleryPickMul = GenericView.findViewById(view, R.id.btnGalleryPickMul);
        btnGalleryPickMul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to MainActivity.onActivityResult.
                activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class)
                        .putExtra(com.dortavio.construction_AP.multipickselector.helpers.Constants.INTENT_EXTRA_LIMIT, numberOfImagesToSelect),
                        com.dortavio.construction_AP.multipickselector.helpers.Constants.REQUEST_CODE);
            }
        });

        callImageList();
    }

    /**
     * Drops local picks, so the grid falls back to the server list if one was loaded, and shows
     * the single chosen file in the preview view.
     */
    public void singlePick(Intent data) {
        adapter.clear();
        viewSwitcher.setDisplayedChild(1);
        String single_path = data.getStringExtra("single_path");
        imageLoader.displayImage("file://" + single_path, imgSinglePick);
    }

    public boolean multiplePickSelector(Intent data) {

        ArrayList<Image> images = data
                .getParcelableArrayListExtra("");

        // A fresh list replaces whatever the activity held from an earlier pick; it matches the
        // adapter's entries one for one and in the same order.
        activity.listFileName = new ArrayList<String>();
        ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

        for (int i = 0; i < images.size(); i++) {
            CustomGallery item = new CustomGallery();
            item.sdcardPath = images.get(i).path;
            activity.listFileName.add(images.get(i).path);
            dataT.add(item);
        }

        viewSwitcher.setDisplayedChild(0);
        // The server list is cleared without a redraw; addAll then redraws once with only the new
        // local picks as the source.
        adapter.setImageListWithoutUpdate(null);
        adapter.addAll(dataT);
        // Always returns true once the picks are loaded.
        return true;
    }

    /**
     * Same flow as multiplePickSelector, but the paths come as a string array under "all_path".
     */
    public void actionMultiplePick(Intent data) {

        String[] all_path = data.getStringArrayExtra("all_path");

        activity.listFileName = new ArrayList<String>();
        ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

        for (String string : all_path) {
            CustomGallery item = new CustomGallery();
            item.sdcardPath = string;
            activity.listFileName.add(string);
            dataT.add(item);
        }

        viewSwitcher.setDisplayedChild(0);
        adapter.setImageListWithoutUpdate(null);
        adapter.addAll(dataT);
    }

    /**
     * Listener for the task images list response.
     */
    Response.Listener<ImageList> imageListListener = new Response.Listener<ImageList>() {
        @Override
        public void onResponse(ImageList response) {

            // parseImageList does not stop the progress indicator itself, so this call closes it
            // for every response flag.
            parseImageList(response);
            activity.stopProgress();
        }
    };

    /**
     * This method is used to fetch Images list
     */
    private void callImageList() {
        Map<String, String> mParams = new HashMap<String, String>();
        // The server expects the keys "project_id" and "project_task_id".
        mParams.put("project_id", projectId);
        mParams.put("project_task_id", project_task_id);

        activity.showProgress();
        DortaVioRequest<ImageList> imageLists = new DortaVioRequest<ImageList>(
                Request.Method.POST, Constants.TASK_IMAGES, mParams,
                ImageList.class, imageListListener, this);
        DortaVioApplication.getInstance().getRequestQueue().add(imageLists);
    }

    /**
     * Parse Image List Data
     */
    private void parseImageList(ImageList imageListData) {
        ImageListCondition dataCondition = imageListData.getImageListCondition();
        // A flag other than "1" leaves the grid and preview untouched.
        if (dataCondition.getSuccess_flag().equals("1")) {
            gridGallery.setVisibility(View.VISIBLE);
            // If local picks are present, they stay on screen, because the adapter shows the
            // server list only when it has no local picks.
            adapter.setImageList(dataCondition.getImages());

            // The single-pick preview is hidden only when the server returned at least one image;
            // an empty or null list leaves it showing.
            if (dataCondition.getImages() != null && dataCondition.getImages().size() > 0) {
                imgSinglePick.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Shows a fixed retry message instead of the detailed text from VolleyErrorHelper.
        Toast.makeText(activity, "Please try again", Toast.LENGTH_SHORT).show();
        activity.stopProgress();
    }
}
