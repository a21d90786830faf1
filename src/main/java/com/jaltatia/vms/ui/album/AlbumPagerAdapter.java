/*
 * Feeds a ViewPager one AlbumItemView per media item, turning each flat page index into a section
 * and item position in the data source. Created views are cached weakly by media path.
 * instantiateItem can then reuse a live view, and findItem and pauseAll can reach pages still on
 * screen; destroyItem pauses a page and drops its entry. Fisheye items are wrapped in a centred
 * FrameLayout, so the page object is either the item view or that wrapper.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlbumPagerAdapter extends PagerAdapter {

    /**
     * Weak values let pages be collected after removal without the map keeping them alive, so
     * every lookup must allow for a cleared reference.
     */
    private Map<String, WeakReference<AlbumItemView>> viewCache = new HashMap<>();
    private Context context;
    private AlbumDataSource dataSource;
    private AlbumItemView.AlbumItemCallback fishEyeListener;
    private AlbumControlBar.ControlListener controlListener;


    AlbumPagerAdapter(Context context, AlbumDataSource dataSource, AlbumItemView.AlbumItemCallback fishEyeListener,
                      AlbumControlBar.ControlListener controlListener) {
        this.context = context;
        this.dataSource = dataSource;
        this.fishEyeListener = fishEyeListener;
        this.controlListener = controlListener;
    }

    @Override
    public int getCount() {
        return dataSource.localAlbumReqGetNumberOfItemInAllSections();
    }

    public void pauseAll() {
        for (WeakReference<AlbumItemView> itemView : viewCache.values()) {
            if (itemView.get() != null) {
                itemView.get().onPause();
            }
        }
    }

    public AlbumItemView findItem(String mediaPath) {
        // Returns null both for an unknown path and for an entry whose view has been collected.
        return viewCache.containsKey(mediaPath) ? viewCache.get(mediaPath).get() : null;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // The page object is either the item itself or the fisheye wrapper from instantiateItem,
        // whose first child is the item.
        AlbumItemView itemView = view instanceof AlbumItemView ? (AlbumItemView) view
                : (AlbumItemView) ((ViewGroup) view).getChildAt(0);
        if (itemView != null) {
            itemView.onPause();
        }
        // Removes every entry pointing at this view, using the iterator so removal during
        // traversal is allowed. With a null itemView it also clears entries whose views were
        // already collected.
        Iterator<WeakReference<AlbumItemView>> it = viewCache.values().iterator();
        while (it.hasNext()) {
            if (it.next().get() == itemView) {
                it.remove();
            }
        }
        container.removeView(view);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Converts the flat pager position into section and item indices.
        int[] idx = dataSource.localAlbumTransformMediaListIndex(position);
        String path = dataSource.localAlbumReqGetPath(idx[0], idx[1]);
        AlbumItemView albumItemView = findItem(path);
        if (albumItemView == null) {
            albumItemView = AlbumItemView.create(context, new Point(idx[0], idx[1]), dataSource, fishEyeListener, controlListener);
            viewCache.put(path, new WeakReference<>(albumItemView));
        }
        //当前图片为鱼眼图片
        if (dataSource.localAlbumIsFishMedia(idx[0], idx[1])) {
            // Fisheye items use measure type 2 and sit in a full-size wrapper centred in the page;
            // the pager tracks the wrapper, not the item.
            albumItemView.setMeasureType(2);
            //增加包裹视图
            FrameLayout layout = new FrameLayout(context);
            albumItemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            layout.addView(albumItemView);
            container.addView(layout);
            return layout;
        } else {
            albumItemView.setMeasureType(1);
            container.addView(albumItemView);
            return albumItemView;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        //令ViewPager重建所有视图
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object o) {
        // An identity check works because instantiateItem returns exactly the view it added to the
        // container.
        return view == o;
    }
}
