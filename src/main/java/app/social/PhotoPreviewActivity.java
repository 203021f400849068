/*
 * Shows a swipeable full-screen pager of images, built from the URL list in the "photo_urls" extra
 * and opened at the "position" extra. The title shows the one-based page number over the total and
 * updates on each page selection. initView reads the photoUrls and currentPosition fields filled
 * by getBundleData. PhotoPagerAdapter builds one PhotoView per page, loading its URL with Glide.
 */
package app.social;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.PhotoViewPager;

import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private List<String> photoUrls;
    private int currentPosition;

    private PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    TextView titleView;
    ImageView backButton;
    TextView rightView;



    @Override
    public int initContentView() {
        return R.layout.my_photo_square_view_mj;
    }

    @Override
    protected void getBundleData() {
        photoUrls = (List<String>) getIntent().getSerializableExtra("photo_urls");
        // With no "position" extra, the preview opens at the first image.
        currentPosition = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initView() {
        bindViews();

        // For example, position 2 of five URLs shows "3/5".
        titleView.setText((currentPosition + 1) + "/" + photoUrls.size());

        pagerAdapter = new PhotoPagerAdapter();
        photoPager.setAdapter(pagerAdapter);
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                titleView.setText((currentPosition + 1) + "/" + photoUrls.size());
            }
        });

        // The title is already set above, so it is correct even when moving to the start page
        // fires no selection event.
        photoPager.setCurrentItem(currentPosition);
        rightView.setVisibility(View.GONE);
    }
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        backButton =  (ImageView) findViewById(R.id.back_img);
        rightView = (TextView) findViewById(R.id.right_tv);
        // Only the back image gets this listener, and onClick finishes whatever view is passed in.
        backButton.setOnClickListener(this);
        photoPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
    }



    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitPage calls finish after the default back handling.
        exitPage();
    }

    private void exitPage(){
        finish();
    }

    public class PhotoPagerAdapter extends PagerAdapter {



        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = photoUrls.get(position);
                PhotoView photoView = new PhotoView(PhotoPreviewActivity.this);
                Glide.with(PhotoPreviewActivity.this)
                        .load(url)
                        .into(photoView);
                container.addView(photoView);
            return photoView;
        }

        @Override
        public int getCount() {
            // A missing URL list yields zero pages rather than an exception here.
            return photoUrls != null ? photoUrls.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called, instead of keeping existing views.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
