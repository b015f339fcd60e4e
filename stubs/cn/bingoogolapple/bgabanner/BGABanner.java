// Stand-in for BGABanner (cn.bingoogolapple.bgabanner.BGABanner), which no registry serves: a banner
// that pages through one image view per model in a ViewPager, has each view filled by the app's
// Adapter, and turns to the next page every few seconds while auto-play is on. Tips are not shown.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no page indicator, unlike the library's banner, which shows indicator points under the
 * pages by default.
 */
public class BGABanner extends RelativeLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final List<View> views = new ArrayList<>();
    private final List<Object> models = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };
    private Adapter<?, ?> adapter;
    private boolean autoPlayAble;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                int index = views.indexOf(object);
                return index < 0 ? POSITION_NONE : index;
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        updateAutoPlay();
    }

    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        views.clear();
        if (models != null) {
            for (Object model : models) {
                AppCompatImageView view = new AppCompatImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.models.add(model);
                views.add(view);
            }
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        fillItems();
        updateAutoPlay();
    }

    public void setAdapter(Adapter<?, ?> adapter) {
        this.adapter = adapter;
        fillItems();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fillItems() {
        if (adapter == null) return;
        for (int i = 0; i < views.size(); i++) {
            ((Adapter) adapter).fillBannerItem(this, views.get(i), models.get(i), i);
        }
    }

    private void updateAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (autoPlayAble && views.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }
}
