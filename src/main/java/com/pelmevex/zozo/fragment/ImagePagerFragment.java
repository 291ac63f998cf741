package com.pelmevex.zozo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;

/**
 * One page of ImagePagerActivity: shows the image at argument "uri" (a web or file URI) full
 * size, with a spinner while it loads; a tap closes the viewer. setData switches a reused page to
 * another image.
 */
public class ImagePagerFragment extends Fragment {

    private String uri;
    private ImageView imageView;
    private ProgressBar loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uri = getArguments().getString("uri");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        imageView = (ImageView) view.findViewById(R.id.image);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        showImage();
        return view;
    }

    public void setData(String uri) {
        this.uri = uri;
        if (imageView != null) {
            showImage();
        }
    }

    private void showImage() {
        ImageLoader.getInstance().displayImage(uri, imageView, ImageLoadTool.optionsImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loading.setVisibility(View.GONE);
            }
        });
    }
}
