/*
 * Pages through a list of image URLs in a ViewPager, with one inflated court_images layout per
 * page and its picture loaded by Glide.
 */
package com.evrevio.sportify.Adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrevio.sportify.R;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<String> mImageURL;
    /**
     * Overwritten for each page created, so it only refers to the most recent page's image view.
     */
    private ImageView mImageView;

    public ImageSliderAdapter(Activity mActivity, List<String> mImageURL) {
        this.mActivity = mActivity;
        this.mImageURL = mImageURL;
    }

    @Override
    public int getCount() {
        return mImageURL.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String imageURL = mImageURL.get(position);
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.court_images,container, false);

        mImageView = viewGroup.findViewById(R.id.courtImageView);

        // DiskCacheStrategy.ALL keeps both the downloaded and the decoded image on disk, so
        // returning to a page does not download it again.
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform();

        Glide.with(mActivity).load(imageURL).apply(requestOptions).into(mImageView);

        // The page has to be added to the container here; returning it makes the view itself the
        // page key that isViewFromObject and destroyItem rely on.
        container.addView(viewGroup);
        return viewGroup;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view as its key.
        return view == object;
    }
}
