/*
 * Shows a swipeable pager of the images whose URIs come in the "uris" argument. It opens at the
 * index of "currentUri", or at 0 when none is given. Pages reuse four PhotoViews by position
 * modulo four, and Glide loads each URI into the reused view, as a GIF when the extension is .gif.
 * A listener hears the 1-based page number, image count and page view on each page change, and
 * gets the tapped view on clicks. onImageDeleted drops a URI from the shared list, and the pager
 * then rebuilds all pages.
 */
package com.drarebex.wifispace.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.MyViewPager;
import com.drarebex.wifispace.view.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSwitcherFragment extends Fragment {

    onImageSelectChangedListener imageSelectedListener;
    private View rootView;
    private MyViewPager viewPager;
    /**
     * The adapter holds this same list object, so removals in onImageDeleted change the page count
     * directly.
     */
    private List<String> uris;
    int currentPosition;
    private SwitcherPagerAdapter pagerAdapter;
    /**
     * Pool of four PhotoViews. Page n is drawn in views.get(n % 4), so pages 1 and 5 share one
     * view.
     */
    List<View> views = new ArrayList<>();
    LayoutInflater inf;
    /**
     * Maps each page position to the view last bound to it. Because views are shared, an entry can
     * point at a view that now shows another page.
     */
    private Map<Integer, PhotoView> viewMap = new HashMap<>();

    public void setImageSelectedListener(onImageSelectChangedListener listener) {
        imageSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_image_switcher, null);
        inf = LayoutInflater.from(getContext());
        initData();
        initView();
        return rootView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        uris = bundle.getStringArrayList("uris");
        String  currentUri = bundle.getString("currentUri");
        if(currentUri == null)
        {
            currentPosition = 0;
        }
        else {
            // indexOf gives -1 when currentUri isn't in the list.
            currentPosition = uris.indexOf(currentUri);
        }

    }

    private void initView() {
        viewPager = (MyViewPager) rootView.findViewById(R.id.viewPager_image_switcher);
        initViewPager();
        viewPager.setCurrentItem(currentPosition);
        for (int i = 0; i < 4; i++) {
            PhotoView v = new PhotoView(getActivity());
            views.add(v);
        }
    }

    /**
     * Removes the first equal URI, or nothing if it is absent. Because getItemPosition returns
     * POSITION_NONE, the change notice makes the pager rebuild every page.
     */
    public void onImageDeleted(String fileUri) {
        uris.remove(fileUri);

        pagerAdapter.notifyDataSetChanged();
    }

    private void initViewPager() {

        pagerAdapter = new SwitcherPagerAdapter(uris);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Reports a 1-based page number: selecting index 2 of five images passes 3 and 5.
                // The listener is called here without a null check, so it must be set before the
                // user swipes. The view is null if that page was never built.
                imageSelectedListener.onPageChanged(arg0 + 1, uris.size(), viewMap.get(arg0));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Returns the view last bound to that position, which may now show another page, or null if
     * none was bound.
     */
    public PhotoView getCurrentPhotoView(int position) {
        return viewMap.get(position);
    }

    private class SwitcherPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private List<String> uris;


        SwitcherPagerAdapter(List<String> uris) {
            this.uris = uris;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the PhotoView itself as the page key, so a page matches only
            // its own view.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;//notifyDataSetChanged时会全部刷新
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String uri = uris.get(position);

            PhotoView imageView;

            int i = position % 4;
            imageView = (PhotoView) views.get(i);
            imageView.setOnClickListener(this);
            // Binding page 5 reuses the view of page 1 and maps 5 to it, while the entry for 1
            // still holds that same view.
            viewMap.put(position, imageView);

            LogUtil.e("ImageUrl",uri);
            // The extension is taken from the last '.' and lowercased, so ".../a.GIF" loads as an
            // animated GIF. A URI without a '.' loads as a still picture.
            String fileType = uri.substring(Math.max(uri.lastIndexOf("."), 0), uri.length()).toLowerCase();
            if(".gif".equals(fileType)){
                Glide.with(getActivity()).load(uri).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.err_image).animate(R.anim.transition_in).error(R.drawable.default_pic).into(imageView);
            }
            else {
                Glide.with(getActivity()).load(uri).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.err_image).animate(R.anim.transition_in).error(R.drawable.default_pic).into(imageView);
            }


            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (uris.size() > 0) {
                if (position == uris.size()) {
                    position--;
                }
                if (position == -1) {
                    position++;
                }
            }
            // The key from instantiateItem is the view itself, so it is removed directly.
            container.removeView((View) object);
        }


        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (imageSelectedListener != null) {
                imageSelectedListener.onPageClicked(view);
            }
        }
    }


    public interface onImageSelectChangedListener {
        void onPageChanged(int pageNumber, int count, PhotoView view);

        void onPageClicked(View view);
    }
}
