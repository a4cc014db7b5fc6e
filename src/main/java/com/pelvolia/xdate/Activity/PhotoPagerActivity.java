/*
 * Shows a swipeable, full-screen pager of images passed in the launching intent. When manageMode
 * is set, it also lets the user delete images. Each entry is a local path if it contains "/" and
 * otherwise an image name turned into a URL with the type and uid extras. Deleted entries move
 * from imageList to removedImageList, and every exit through onBackPressed returns that list as
 * the "result" extra with RESULT_OK. Because the adapter reports POSITION_NONE for every page,
 * notifyDataSetChanged rebuilds all pages after a delete.
 */
package com.pelvolia.xdate.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.githang.statusbar.StatusBarCompat;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.CircleIndicator;
import com.pelvolia.xdate.CustomView.CircularLoadingDrawable;
import com.pelvolia.xdate.CustomView.SimpleViewPager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.Utils.photo.ImageLoaderHelper;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

import java.util.ArrayList;

public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {

    private SimpleViewPager viewPager;
    private CircleIndicator indicator;
    private PagerAdapter adapter;
    private ImageView deleteButton;

    private ArrayList<String> imageList;
    /**
     * Starts empty, so the result is an empty list when nothing was deleted.
     */
    private ArrayList<String> removedImageList = new ArrayList<>();
    private int startIndex = 0;
    /**
     * Controls only whether the delete button is visible.
     */
    private boolean manageMode = false;
    private String ownerId;
    private int imageType;
    private int outAnim = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView add content,
        // which is why this runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition transition = new Fade();
            transition.setDuration(100);
            getWindow().setEnterTransition(transition);
            getWindow().setExitTransition(transition);
        }

        Intent intent = getIntent();
        if (intent != null) {
            imageList = (ArrayList<String>) intent.getSerializableExtra("images");
            startIndex = intent.getIntExtra("start_index", 0);
            ownerId = intent.getStringExtra("uid");
            // Defaults are type 1 and start index 0 when these extras are absent.
            imageType = intent.getIntExtra("type", 1);
            manageMode = intent.getBooleanExtra("manageMode", false);
            outAnim = intent.getIntExtra("outAnim", 0);
        }

        // An empty or missing list finishes the activity and onCreate returns early, so initView
        // never runs with imageList null.
        if (CommonUtil.empty(imageList)) {
            ToastUtil.showShort("Album is empty.");
            finishAndBack();
            // super.onCreate is still required on the early-return path, because an activity that
            // skips it fails when it is created.
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        setContentView(R.layout.activity_album_manage);

        UiViewHelper.setNavigationBarColor(this, getResources().getColor(android.R.color.black));
        initView();
    }

    private void initView() {

        viewPager = findViewById(R.id.image_browse_pager);
        indicator = findViewById(R.id.image_browse_indicator);
        deleteButton = findViewById(R.id.image_browse_delete);

        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(manageMode ? View.VISIBLE : View.GONE);

        setTransitionName(startIndex);
        viewPager.setViewPagerScrollerDuraTion(300);
        // Keeps every page alive, e.g. 5 images give a limit of 4. With one image the value 0 is
        // below ViewPager's minimum and is raised to 1.
        viewPager.setOffscreenPageLimit(imageList.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {
                setTransitionName(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // The path is also set as the PhotoView's tag, so the view can be matched to its
                // entry.
                String curImagePath = imageList.get(position);

                LayoutInflater inflater = LayoutInflater.from(PhotoPagerActivity.this);
                View view = inflater.inflate(R.layout.layout_photo_view, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view_image);
                photoView.setTag(curImagePath);

                String imageUrl = curImagePath.contains("/")
                        ? FileUtils.getFilePath(curImagePath)
                        : PhotoUtils.getBigImageUrl(curImagePath, imageType, ownerId);

                // Each progress callback replaces the image with a ring drawn for current/total,
                // e.g. 512 of 2048 bytes draws 0.25 of the ring, until the loaded bitmap is
                // displayed.
                ImageLoader.getInstance().displayImage(imageUrl, photoView,
                        ImageLoaderHelper.getDisplayOptions(
                                new SimpleBitmapDisplayer(),
                                R.drawable.empty_image, false),
                        null, new ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String uri, View view, int current,
                                                         int total) {
                                int color = getResources().getColor(R.color.main_color);
                                CircularLoadingDrawable drawable = new CircularLoadingDrawable(view.getWidth(), view.getHeight(), color, color, (float) current / total);
                                ((PhotoView) view).setImageDrawable(drawable);
                            }
                        });
                container.addView(view);
                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        // Tapping a photo exits exactly like the back button, so the removed list
                        // is returned here too.
                        onBackPressed();
                    }
                });
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes ViewPager discard and re-create every page on
                // notifyDataSetChanged, so a deleted image's page does not linger.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startIndex);

        // The indicator is bound only when there is more than one image; deleteImage binds it
        // again after each removal.
        if (imageList.size() > 1) {
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * Keeps the pager's transition name in step with the page shown, e.g. page 2 gives "photo#2".
     */
    private void setTransitionName(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.setTransitionName("photo#" + position);
        }
    }

    @Override
    public void onBackPressed() {

        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }

        // setResult must come before finish for the result to reach the caller. super is not
        // called, so this activity's own finish is the only exit path.
        Intent data = new Intent();
        data.putExtra("result", removedImageList);
        setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.image_browse_delete) {
            DialogFactory.showAlertDialog(this, this.getResources().getString(R.string.sure_delete_photo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The page index is read when the user confirms, so the image removed is the
                    // one shown at that moment.
                    deleteImage(viewPager.getCurrentItem());
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void deleteImage(int index) {

        // Removing by index shifts later images down by one, and the adapter rebuild then shows
        // the new list.
        String image = imageList.remove(index);
        removedImageList.add(image);
        adapter.notifyDataSetChanged();

        if (imageList.size() == 0) {
            // Deleting the last image leaves the screen and returns every removed path.
            onBackPressed();

        } else {
            // Binding the indicator again makes its dot count match the shorter list.
            indicator.setViewPager(viewPager);
        }
    }
}
