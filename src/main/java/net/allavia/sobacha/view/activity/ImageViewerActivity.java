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

/**
 * Full-screen pager over the images passed in through the intent extras, with a page indicator.
 */
public class ImageViewerActivity extends BaseThemeActivity
        implements ViewPagerControllable {

    private ImageViewerPresenter presenter;
    private TouchControllableViewPager viewPager;
    private boolean touchEnabled = true;

    /**
     * The presenter is built in onCreate before the pager, because page changes and image attach
     * and detach calls all go through it.
     */
    private void initPresenter(String str, String[] strArr, int i) {
        this.presenter = new ImageViewerPresenter(this);
        this.presenter.setPosition(i);
        this.presenter.setImageUrls(strArr);
        this.presenter.setScreenName(str);
    }

    private void setupPositionText(int i, int i2) {
        TextView textView = findViewById(R.id.textViewViewerPosition);
        // The position indicator is only shown when there is more than one image
        if (i2 > 1) {
            textView.setVisibility(View.VISIBLE);
            // The left addition runs first, so index 0 of 3 shows "1 / 3", not "01 / 3".
            textView.setText(i + 1 + " / " + i2);
            return;
        }
        textView.setVisibility(View.GONE);
    }

    private void applyScreenSettings() {
        ScreenHelper screenHelper = new ScreenHelper();
        screenHelper.setActivity(this);
        screenHelper.apply();
    }

    private void setupViewPager(Bundle bundle, String[] strArr, int i, final int i2) {
        UrlPagerAdapter adapter = new UrlPagerAdapter(getSupportFragmentManager(), strArr, bundle);
        this.viewPager.setAdapter(adapter);
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i3) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The captured total stays fixed, so the indicator shows the selected page against
                // the count set at creation.
                ImageViewerActivity.this.presenter.setPosition(i);
                ((TextView) ImageViewerActivity.this.findViewById(R.id.textViewViewerPosition)).setText(i + 1 + " / " + i2);
            }
        });
        // Jumps straight to the requested image without a scroll animation.
        this.viewPager.setCurrentItem(i, false);
    }

    public void attachImageView(int i, ImageView imageView) {
        this.presenter.putImageView(i, imageView);
    }

    public void detachImageView(int i) {
        this.presenter.removeImageView(i);
    }

    public void handleImageOption(String str, int i) {
        if (FeatureSupport.isSupported()) {
            new PermissionRequester().requestPermission(this, str, i);
        }
    }

    @Override
    public void finish() {
        // The exit animation is overridden after finish, and only when transitions are enabled.
        super.finish();
        if (FeatureSupport.isSupported()) {
            overridePendingTransition(R.anim.fade_in_transition, R.anim.fade_out_transition);
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        // Forwards to the pager only when the state actually changes.
        if (this.touchEnabled != enabled) {
            this.touchEnabled = enabled;
            this.viewPager.setTouchEnable(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_viewer);
        this.viewPager = (TouchControllableViewPager) findViewById(R.id.viewPagerImageViewer);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String string = extras.getString("screen_name");
                String[] stringArray = extras.getStringArray("image_urls");
                // A missing "position" extra yields 0, the first image.
                int i = extras.getInt("position");
                // Without a URL array the count falls back to 1, which hides the position text.
                int length = stringArray != null ? stringArray.length : 1;
                initPresenter(string, stringArray, i);
                setupViewPager(extras, stringArray, i, length);
                setupPositionText(i, length);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Only request code 1 is handled, and an empty result array is ignored.
        if (i == 1 && iArr.length > 0) {
            if (PermissionUtils.allGranted(iArr)) {
                this.presenter.downloadImage();
            } else {
                ToastHelper.showToast(this, R.string.failed_to_grant_privileges);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen settings are applied again on every resume, not just once at creation.
        applyScreenSettings();
    }
}
