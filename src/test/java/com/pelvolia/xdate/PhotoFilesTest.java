package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pelvolia.xdate.Activity.EditMyProfileActivity;
import com.pelvolia.xdate.Activity.PhotoPagerActivity;
import com.pelvolia.xdate.Activity.UserActivity;
import com.pelvolia.xdate.CustomView.RemovableImageView;

import org.junit.Test;

/** Uploaded photos load back from the app's photo host, https://cdn.photos.example/User/. */
public class PhotoFilesTest extends AppTest {

    @Test
    public void anAlbumPhotoLoadsFromThePhotoHostInTheEditorAndTheViewer() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Eve", 2);
        UserActivity me = openMe(phone);
        me.findViewById(R.id.user_edit_profile).performClick();
        EditMyProfileActivity edit = next(me, EditMyProfileActivity.class);
        View spinner = ((ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0))
                .findViewById(R.id.load);
        waitFor("my profile", () -> spinner.getVisibility() == View.GONE);

        // the first photo is the avatar, the second goes into the album (slot 1)
        ViewGroup album = edit.findViewById(R.id.profile_edit_album);
        album.getChildAt(0).performClick();
        pickPhoto(edit);
        waitForPhoto(album, 0);
        album.getChildAt(1).performClick();
        pickPhoto(edit);
        waitForPhoto(album, 1);
        String name = profileOf(uid).getJSONArray("album").getString(0);
        waitFor("the album tile's photo", () -> ((RemovableImageView) album.getChildAt(1)).getContentImageView()
                .getDrawable() instanceof BitmapDrawable);

        edit.findViewById(R.id.back).performClick();
        me.findViewById(R.id.user_photos).performClick();
        PhotoPagerActivity viewer = next(me, PhotoPagerActivity.class);
        ViewPager pager = viewer.findViewById(R.id.image_browse_pager);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView photo = pager.findViewWithTag(name);
        waitFor("the album photo in the viewer", () -> photo.getDrawable() instanceof BitmapDrawable);
    }
}
