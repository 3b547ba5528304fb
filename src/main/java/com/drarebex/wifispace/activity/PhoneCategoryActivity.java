/*
 * Shows the phone's files of one category under a title, and passes the back key through the
 * category fragments before the activity closes. initData creates the video, image-folder, music
 * and document fragments and places them at indices 0 to 3 of an eight-slot array. It then hands
 * that array, a fresh transaction and the container id to CategoryController.initFragment. The
 * title comes from the application's category id minus one.
 */
package com.drarebex.wifispace.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.CategoryController;
import com.drarebex.wifispace.fragment.PhoneDocumentFragment;
import com.drarebex.wifispace.fragment.PhoneImageFolderFragment;
import com.drarebex.wifispace.fragment.PhoneMusicFragment;
import com.drarebex.wifispace.fragment.PhoneVideoFragment;

public class PhoneCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView phoneTV;
    private ImageButton iv_back;

    private PhoneVideoFragment phoneVideoFragment;
    private PhoneImageFolderFragment phoneImageFolderFragment;
    private PhoneMusicFragment phoneMusicFragment;
    private PhoneDocumentFragment phoneDocumentFragment;

    private CategoryController categoryController;

    private Fragment[] categoryFragments;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private int containerId = R.id.categoryFragmentContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_category);
        initView();
        initData();

    }

    private void initView() {
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        phoneTV = (TextView) findViewById(R.id.categoryPhoneTV);
    }

    private void initData() {
        categoryController = CategoryController.getInstance(this);
        manager = getFragmentManager();
        transaction = manager.beginTransaction();

        phoneVideoFragment = new PhoneVideoFragment();
        phoneImageFolderFragment = new PhoneImageFolderFragment();
        phoneMusicFragment = new PhoneMusicFragment();
        phoneDocumentFragment = new PhoneDocumentFragment();

        // Slots 4 to 7 stay null; only the first four are filled.
        categoryFragments = new Fragment[8];
        categoryFragments[0] = phoneVideoFragment;
        categoryFragments[1] = phoneImageFolderFragment;
        categoryFragments[2] = phoneMusicFragment;
        categoryFragments[3] = phoneDocumentFragment;

        categoryController.initFragment(transaction, categoryFragments, containerId);
        // Category ids are one-based here: id 1 maps to index 0 and the video title, and id 3 maps
        // to index 2 and the music title.
        resetTopTab(phoneTV, MyApplication.getMyApplication().getCategoryId() - 1);

        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    public void resetTopTab(TextView phoneTV, int categoryIndex) {
        // An index outside 0 to 3 leaves the title text as the layout set it.
        switch (categoryIndex) {
            case 0:// Video
                phoneTV.setText(R.string.video);
                break;
            case 1: // Photo
                phoneTV.setText(R.string.picture);
                break;
            case 2:// Audio
                phoneTV.setText(R.string.music);
                break;
            case 3:// Document
                phoneTV.setText(R.string.document);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each fragment's onBackPressed returns true to let the back key go on. The checks run in
        // the order document, music, video and stop at the first false, and the activity closes
        // only when all three return true. The image-folder fragment is not asked.
        if (phoneDocumentFragment.onBackPressed()) {
            if (phoneMusicFragment.onBackPressed()) {
                if (phoneVideoFragment.onBackPressed()) {
                    super.onBackPressed();
                }

            }
        }

    }

}
