/*
 * Builds the personal tab: a profile header filled from the logged-in user's Contact record and a
 * set of rows that each open another screen. onCreateView creates the ContactDao before init,
 * because init queries it for Constants.loginInfo.userID straight away and then binds views and
 * attaches one click listener per row. The profile row and the scan row start activities for a
 * result. Only the profile row's request code 12 is acted on, by finishing the host activity when
 * it returns result code 10. The avatar comes from a cached image file named by the contact's
 * avatar field, or from a gender-based default drawable when no name is set or the file is absent.
 */
package com.dordator.peacock.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.CaptureActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.MyAboutActivity;
import com.dordator.peacock.activity.MyCollectActivity;
import com.dordator.peacock.activity.MyFeedbackActivity;
import com.dordator.peacock.activity.MyMessageActivity;
import com.dordator.peacock.activity.MySetActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.utility.Constants;

import java.io.File;

public class FragmentFourth extends Fragment {
    /**
     * Root view inflated in onCreateView; init finds every widget through it.
     */
    View view;
    private LinearLayout mAbout;
    private LinearLayout mPer;
    private LinearLayout mCollect;
    private LinearLayout mSet;
    private LinearLayout mFeedback;
    private LinearLayout mScan;
    private TextView myName;
    private TextView loginName;
    private LinearLayout mHelp;
    /**
     * Full path of the cached avatar file, set only when the contact has a nonblank avatar name.
     */
    String path;
    private ImageView myIcon;
    private ContactDao dao;
    /**
     * Contact row of the logged-in user, read in init and read again by iconDefault for the
     * gender.
     */
    private Contact entity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fourth, null);
        // Must exist before init runs, since init queries it for the current user's contact.
        dao = new ContactDao(getActivity());
        init();
        return view;
    }

    private void init() {
        ((TextView) view.findViewById(R.id.head_tv_title)).setText("我的");
        ((LinearLayout) view.findViewById(R.id.head_bt_back)).setVisibility(View.GONE);

        myIcon = (ImageView) view.findViewById(R.id.my_icon);
        myName = (TextView) view.findViewById(R.id.my_name);
        loginName = (TextView) view.findViewById(R.id.my_loginName);
        entity = dao.queryUserIdData(Constants.loginInfo.userID);
        String name = entity.last_name + entity.first_name;
        // String concatenation turns a null name part into the text null. For example, last_name
        // "X" with a null first_name gives "Xnull", and the replace strips every such occurrence.
        // Both branches then set the same field.
        if (name.contains("null")) {
            name = name.replace("null", "");
            myName.setText(name);
        } else{
            myName.setText(name);
        }
        // A null or blank avatar name skips the file lookup and uses the default icon.
        if (entity.avatar !=null&& !entity.avatar.trim().equals("")) {
            path = "/sdcard/huaxiaOaCache/" + entity.avatar;
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // When the file exists but decodes to null, neither the bitmap nor iconDefault is
                // applied, so the ImageView keeps the image from the layout.
                if (bitmap != null) {
                    myIcon.setImageBitmap(bitmap);
                }
            }else{
                iconDefault();
            }
        } else {
            iconDefault();
        }
        // The login name comes from Constants.loginInfo, not from the contact row.
        loginName.setText(Constants.loginInfo.userName);
        mPer = (LinearLayout) view.findViewById(R.id.bt_my);
        mPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyMessageActivity.class);
                // Request code 12 is the only code onActivityResult checks.
                startActivityForResult(intent,12);
            }
        });
        mCollect = (LinearLayout) view.findViewById(R.id.bt_collect);
        mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyCollectActivity.class);
                startActivity(intent);
            }
        });
        mAbout = (LinearLayout) view.findViewById(R.id.bt_about);
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyAboutActivity.class);
                startActivity(intent);
            }
        });
        mHelp = (LinearLayout) view.findViewById(R.id.bt_help);
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        HtmlViewActivity.class);
                // HtmlViewActivity receives the help URL, a module title and a help flag as
                // extras.
                intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
                intent.putExtra("moduleName", "帮助");
                intent.putExtra("help", true);
                startActivity(intent);
            }
        });
        mSet = (LinearLayout) view.findViewById(R.id.bt_set);
        mSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MySetActivity.class);
                startActivity(intent);
            }
        });
        mFeedback = (LinearLayout) view.findViewById(R.id.bt_feedback);
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyFeedbackActivity.class);
                startActivity(intent);
            }
        });
        mScan = (LinearLayout) view.findViewById(R.id.bt_scan);
        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 0 has no branch in onActivityResult, so nothing happens in this
                // fragment when the scanner returns.
                startActivityForResult(openCameraIntent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the profile screen with result code 10 finishes the host activity;
        // any throwable from that call is printed and swallowed.
        if (requestCode == 12&&resultCode==10) {
            try {
                getActivity().finish();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Called when the contact has no usable avatar name or the cached file does not exist.
     */
    private void iconDefault() {
        // gender: 0 = male, 1 = female, anything else = unknown
        if (entity.gender == 0) {
            myIcon.setImageResource(R.drawable.default_boy);
        } else if (entity.gender == 1) {
            myIcon.setImageResource(R.drawable.default_girl);
        } else {
            myIcon.setImageResource(R.drawable.default_no_sex);
        }
    }
}
