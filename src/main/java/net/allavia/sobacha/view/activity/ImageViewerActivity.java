/*
 * Shows a swipeable gallery of images whose URLs, start index and screen name arrive as intent
 * extras. onCreate passes these to an ImageViewerPresenter, then builds the pager and the "n /
 * count" indicator. A page listener keeps the presenter's position and the indicator in step as
 * the user swipes. attachImageView and detachImageView add and drop ImageViews by position in the
 * presenter. A permission grant under request code 1 starts the presenter's download, and the
 * pager's touch handling can be switched from outside.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ViewPagerControllable;
import net.allavia.matecha.R;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.util.ScreenHelper;
import net.allavia.sobacha.ui.fragment.pager.UrlPagerAdapter;
import net.allavia.sobacha.ui.card.ImageViewerPresenter;
import net.allavia.sobacha.util.FeatureSupport;
import net.allavia.sobacha.util.PermissionRequester;
import net.allavia.sobacha.util.PermissionUtils;
import net.allavia.sobacha.view.activity.theme.BaseThemeActivity;
import net.allavia.sobacha.view.viewpager.TouchControllableViewPager;

public class ImageViewerActivity extends BaseThemeActivity
        implements ViewPagerControllable {

    private ImageViewerPresenter presenter;
    private TouchControllableViewPager viewPager;
    /**
     * Mirrors the pager's touch state so setTouchEnabled forwards only real changes; it starts as
     * true.
     */
    private boolean touchEnabled = true;

    private void initPresenter(String screenName, String[] imageUrls, int position) {
        this.presenter = new ImageViewerPresenter(this);
        this.presenter.setPosition(position);
        this.presenter.setImageUrls(imageUrls);
        this.presenter.setScreenName(screenName);
    }

    private void setupPositionText(int position, int count) {
        TextView textView = findViewById(R.id.textViewViewerPosition);
        // The position indicator is only shown when there is more than one image
        if (count > 1) {
            textView.setVisibility(View.VISIBLE);
            // The int sum is formed before the string join, so position 0 with count 3 shows "1 /
            // 3", not "01 / 3".
            textView.setText(position + 1 + " / " + count);
            return;
        }
        textView.setVisibility(View.GONE);
    }

    private void applyScreenSettings() {
        ScreenHelper screenHelper = new ScreenHelper();
        screenHelper.setActivity(this);
        screenHelper.apply();
    }

    private void setupViewPager(Bundle extras, String[] imageUrls, int position, final int count) {
        UrlPagerAdapter adapter = new UrlPagerAdapter(getSupportFragmentManager(), imageUrls, extras);
        this.viewPager.setAdapter(adapter);
        // Drops any earlier listeners so only this one moves the presenter and the indicator.
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the presenter on the page now shown, so its position matches what the user
                // sees.
                ImageViewerActivity.this.presenter.setPosition(position);
                ((TextView) ImageViewerActivity.this.findViewById(R.id.textViewViewerPosition)).setText(position + 1 + " / " + count);
            }
        });
        // Jumps straight to the requested image without a scroll animation; this comes after the
        // adapter is set so the index has pages to land on.
        this.viewPager.setCurrentItem(position, false);
    }

    public void attachImageView(int position, ImageView imageView) {
        this.presenter.putImageView(position, imageView);
    }

    public void detachImageView(int position) {
        this.presenter.removeImageView(position);
    }

    /**
     * Nothing is requested when FeatureSupport.isSupported() is false, so no permission result
     * callback follows.
     */
    public void requestPermission(String permission, int requestCode) {
        if (FeatureSupport.isSupported()) {
            new PermissionRequester().requestPermission(this, permission, requestCode);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (FeatureSupport.isSupported()) {
            // The transition is set right after super.finish(), the point where Android applies an
            // override for the closing activity.
            overridePendingTransition(R.anim.fade_in_transition, R.anim.fade_out_transition);
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        // Skips the pager call when the state is unchanged.
        if (this.touchEnabled != enabled) {
            this.touchEnabled = enabled;
            this.viewPager.setTouchEnable(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        this.viewPager = findViewById(R.id.viewPagerImageViewer);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String screenName = extras.getString("screen_name");
                String[] imageUrls = extras.getStringArray("image_urls");
                int position = extras.getInt("position");
                // Without a URL array the count falls back to 1, which keeps the position
                // indicator hidden.
                int count = imageUrls != null ? imageUrls.length : 1;
                // The presenter exists before the pager's listener can call it.
                initPresenter(screenName, imageUrls, position);
                setupViewPager(extras, imageUrls, position, count);
                setupPositionText(position, count);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 leads to a download; an empty result array, which Android sends when
        // the request is interrupted, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            if (PermissionUtils.allGranted(grantResults)) {
                this.presenter.downloadImage();
            } else {
                ToastHelper.showToast(this, R.string.failed_to_grant_privileges);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the screen settings are reapplied after
        // returning to the viewer.
        applyScreenSettings();
    }
}
