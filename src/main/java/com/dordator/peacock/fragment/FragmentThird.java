/*
 * Shows a contacts screen whose frame, contact_frame, is swapped through the child fragment
 * manager among an all-contacts list, a common-contacts list and a search fragment. Which one is
 * shown depends on flags in GlobalPamas (is_search_on, changeId, change_common, addressBook) and
 * on a department given either at construction or through onPassValues. The radio tabs and the
 * search bar update those flags as the user moves between views. A submitted keyword is first
 * recorded in the per-user contact search history through ContactHistoryDao and then shown as
 * results, and cancelSearch restores whichever list the flags select. onCreateView must run first,
 * because it creates the DAO, finds the views and obtains the manager that every later method
 * uses.
 */
package com.dordator.peacock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.ContactHistory;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactHistoryDao;
import com.dordator.peacock.utility.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

public class FragmentThird extends BaseFragment {
    private EditText editText;
    private RadioGroup contact_radioGroup;
    private Button contact_delete_button;
    private RadioButton contact_radiobtn_all;
    private RadioButton contact_radiobuttton_common;
    private FragmentManager manager;
    private String passType = "";
    private String keyword;
    private FragmentContactSearch searchResult;
    private LinearLayout contact_ll_search_hint;
    private Button contact_cancel_button;

    private ContactHistoryDao mHistoryDao;
    private View view;
    /**
     * Passed to FragmentContactSearch.newInstance to pick its view: search() passes 1 with no
     * keyword, and searchfromAll passes 2 with the typed keyword.
     */
    public static final int CASE_SEARCH_HISTORY = 1;
    public static final int CASE_SEARCH_RESULT = 2;

    private LinearLayout ll_oa_contact;
    private LinearLayout ll_contact_back;
    private TextView tv_title;
    /**
     * Zero means no department was given, and initDate tests for a nonzero value before opening
     * one.
     */
    private int deptID;
    private Dept deptsEntity;
    /**
     * Holds the GlobalPamas.deptID saved when the common tab was chosen, so the all tab can reopen
     * that department. It starts at 0, so before the common tab is ever picked the all tab builds
     * FragmentAll(0); only the value -1 selects FragmentAll() with no id.
     */
    private int index;

    public FragmentThird() {
    }

    public FragmentThird(int deptID) {
        this.deptID = deptID;
    }

    public FragmentThird(String pass) {
        this.passType = pass;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root's layout parameters are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_third, null);
        // The DAO and the views must exist before initDate, which uses manager and the radio
        // buttons; the listeners are attached last.
        mHistoryDao = new ContactHistoryDao(getActivity());
        initView();
        initDate();
        setLinstener();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);

        }
    }

    /**
     * Stores the department. If initView has already set manager, the frame is re-chosen at once;
     * otherwise the value waits until onCreateView calls initDate.
     */
    public void onPassValues(Dept linkmanDeptsEntity) {
        this.deptsEntity = linkmanDeptsEntity;
        if (manager != null) {
            initDate();
        }

    }

    /**
     * The branches are tested in order and the first match wins, with a passed Dept taking
     * precedence over deptID. For example, deptID 5, changeId 0 and search off opens
     * FragmentAll(5). With deptID 5, changeId 1 and change_common 1, the second branch fails and
     * the third opens FragmentCommon. A nonzero deptID with search on shows the history, and
     * deptID 0 with changeId 1 opens FragmentCommon.
     */
    private void initDate() {
        if (deptsEntity != null && !GlobalPamas.is_search_on && manager != null) {
            manager.beginTransaction().addToBackStack(null);
            manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll(deptsEntity.id)).commit();

        } else if (deptID != 0 && GlobalPamas.changeId != 1 && !GlobalPamas.is_search_on) {
            manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll(deptID)).commit();

        } else if (deptID != 0 && GlobalPamas.change_common == 1 && !GlobalPamas.is_search_on) {

            // Checking the button fires the group listener registered in initView. That listener
            // also sets both flags to 1, copies GlobalPamas.deptID into index and replaces the
            // frame with FragmentCommon again.
            contact_radiobuttton_common.setChecked(true);
            manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
        } else if (deptID != 0 && GlobalPamas.is_search_on) {
            search();
        } else if (GlobalPamas.changeId == 1 && !GlobalPamas.is_search_on) {
            manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
            // check() also fires the group listener, with the same effects as setChecked above.
            contact_radioGroup.check(R.id.linkman_radiobuttton_common);

        } else {
            manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();

        }
    }

    /**
     * Finds the views and takes the child manager that initDate and the listeners depend on. When
     * addressBook equals "pass_addressbook", a titled bar with a back control is shown in place of
     * the tabs.
     */
    void initView() {

        contact_ll_search_hint = (LinearLayout) view.findViewById(R.id.contact_ll_search_hint);
        tv_title = (TextView) view.findViewById(R.id.id_tv_title);
        editText = (EditText) view.findViewById(R.id.linkman_history_track_record_auto);
        contact_radioGroup = (RadioGroup) view.findViewById(R.id.linkman_radioGroup);
        contact_radiobtn_all = (RadioButton) view.findViewById(R.id.linkman_radiobtn_all);
        contact_radiobuttton_common = (RadioButton) view.findViewById(R.id.linkman_radiobuttton_common);
        contact_delete_button = (Button) view.findViewById(R.id.linkman_history_track_record_quxiaoshuru_button);
        contact_cancel_button = (Button) view.findViewById(R.id.linkman_history_track_record_quexiao_button);
        ll_oa_contact = (LinearLayout) view.findViewById(R.id.ll_oa_contact);
        ll_contact_back = (LinearLayout) view.findViewById(R.id.ll_contact_back);

        manager = getChildFragmentManager();
        if (GlobalPamas.addressBook.equals("pass_addressbook")) {
            tv_title.setText("通讯录");
            ll_oa_contact.setVisibility(View.VISIBLE);
            contact_radioGroup.setVisibility(View.GONE);
            ll_contact_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back control finishes the host activity with result code 222 when
                    // GlobalPamas.oa is "oa", and with 200 otherwise.
                    if (GlobalPamas.oa.equals("oa")) {
                        getActivity().setResult(222);
                    } else {
                        getActivity().setResult(200);
                    }
                    getActivity().finish();
                }
            });

        } else {
            contact_radioGroup.setVisibility(View.VISIBLE);
            ll_oa_contact.setVisibility(View.GONE);

        }

        contact_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab records its choice in GlobalPamas, with changeId and change_common set
                // to 0 for all and 1 for common; initDate and cancelSearch later read these flags
                // to rebuild the frame.
                switch (checkedId) {
                    case R.id.linkman_radiobtn_all:
                        GlobalPamas.changeId = 0;
                        GlobalPamas.change_common = 0;
                        contact_radiobtn_all.setChecked(true);

                        manager.beginTransaction().addToBackStack(null);
                        if (index != -1) {
                            manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll(index)).commit();

                        } else {
                            manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();

                        }

                        break;
                    case R.id.linkman_radiobuttton_common:
                        GlobalPamas.changeId = 1;
                        GlobalPamas.change_common = 1;
                        contact_radiobuttton_common.setChecked(true);
                        manager.beginTransaction().addToBackStack(null);
                        // This local shadows the deptID field. The current global department is
                        // saved into index so that a later switch back to all reopens it.
                        int deptID = GlobalPamas.deptID;
                        index = deptID;
                        manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();

                        break;


                }
            }
        });

    }

    public void setLinstener() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search action and IME_NULL, which the enter key produces, hide the
                // keyboard and search. The done action searches without hiding the keyboard.
                // Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }

                    keyword = editText.getText().toString().trim();
                    searchfromAll(keyword);

                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    keyword = editText.getText().toString().trim();
                    searchfromAll(keyword);
                    return true;
                }
                return false;
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs on every touch event, not only the first one. Returning false lets the
                // EditText still take focus and place the caret.
                GlobalPamas.is_search_on = true;
                search();
                return false;
            }


        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before the check, so whitespace alone keeps the clear button
                // hidden.
                if (!editText.getText().toString().trim().equals("")) {
                    contact_delete_button.setVisibility(View.VISIBLE);

                } else {
                    contact_delete_button.setVisibility(View.GONE);

                }
            }
        });
        contact_delete_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Emptying the text triggers afterTextChanged, which hides this button again.
                editText.setText("");
            }
        });

        contact_cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancelSearch();

            }
        });


    }

    /**
     * An empty keyword, or the literal text "null", is only logged. Any other keyword is stored in
     * GlobalPamas.key, stamped with the current time in the form year-month-day
     * hour:minute:second, recorded in the history and then shown as results.
     */
    public void searchfromAll(String keyword) {

        if (keyword.equals("") || keyword.equals("null")) {
            Log.log("FragmentThird中", "keyword 为null或空字符串");

        } else {
            searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_RESULT, keyword);
            GlobalPamas.key = keyword;
            long nowLongTime = System.currentTimeMillis();
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String t = formater.format(nowLongTime);
            int userID = LoginInfo.getCurrentUserID(getActivity());
            // If a history row already exists for this user and keyword, only its time is
            // refreshed; otherwise saveSearchKeyWordContact adds one.
            List<ContactHistory> list = mHistoryDao.querySearchKeyWordExist_contact(userID, keyword);
            if (list.size() > 0) {
                mHistoryDao.updateContactHistoryTime(t, userID, keyword);
                Log.log("searchfromAll()的updateContactHistoryTime（）中修该time==", t + "");
            } else {
                saveSearchKeyWordContact(keyword, t);
            }

            // On the child manager like the other swaps of the frame, so that the result replaces
            // the history and cancelSearch replaces the result.
            manager.beginTransaction()
                    .replace(R.id.contact_frame, searchResult).commit();

        }
    }


    /**
     * Enters search mode: the tabs or title bar and the hint are hidden, the cancel button is
     * shown, and the frame shows the search history with no keyword.
     */
    public void search() {
        if (GlobalPamas.addressBook.equals("pass_addressbook")) {
            ll_oa_contact.setVisibility(View.GONE);
        }
        contact_radioGroup.setVisibility(View.GONE);
        contact_ll_search_hint.setVisibility(View.GONE);
        contact_cancel_button.setVisibility(View.VISIBLE);
        if (GlobalPamas.change_common == 1) {
            contact_radiobuttton_common.setChecked(true);
        }


        searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_HISTORY, null);

        manager.beginTransaction().replace(R.id.contact_frame, searchResult).commit();

    }

    /**
     * Looks up the user's row for this keyword. A new row starts with count 1 and the given
     * keyword, time and user. An existing row only has its count raised, for example from 3 to 4,
     * and keeps its stored time.
     */
    public void saveSearchKeyWordContact(String keyword, String time) {
        int userID = LoginInfo.getCurrentUserID(getActivity());
        ContactHistory msh = mHistoryDao.querySearchkey(userID, keyword);
        if (msh == null) {
            msh = new ContactHistory();
            msh.count = 1;
            msh.keyword = keyword;

            msh.time = time;
            msh.userID = userID;
        } else {
            msh.count += 1;

        }
        mHistoryDao.saveContactSearchHistory(msh);

    }

    /**
     * Undoes search(): restores the bar or the tabs and the hint, clears is_search_on, hides the
     * cancel button and then rebuilds the frame from the flags. The typed text is left in place.
     */
    public void cancelSearch() {

        if (GlobalPamas.addressBook.equals("pass_addressbook")) {
            ll_oa_contact.setVisibility(View.VISIBLE);
        } else {
            contact_radioGroup.setVisibility(View.VISIBLE);
        }
        contact_ll_search_hint.setVisibility(View.VISIBLE);
        GlobalPamas.is_search_on = false;

        contact_cancel_button.setVisibility(View.GONE);
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and ignored, and the keyboard is left as it is.
        try {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        // When changeId is not 1, FragmentAll(GlobalPamas.deptID) is shown. When changeId is 1,
        // change_common 0 gives the same FragmentAll and change_common 1 gives FragmentCommon. Any
        // other change_common value leaves the search fragment in the frame.
        if (GlobalPamas.changeId != 1) {
            int deptID = GlobalPamas.deptID;
            manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll(deptID)).commit();

        } else if (GlobalPamas.changeId == 1) {
            if (GlobalPamas.change_common == 0) {
                int deptID = GlobalPamas.deptID;
                manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll(deptID)).commit();

            } else if (GlobalPamas.change_common == 1) {
                manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();

            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10 asks the fragment in the frame to reload its list. The cast requires a
        // FragmentCommon to be showing when this result arrives.
        if (resultCode == 10) {
            FragmentCommon fc = (FragmentCommon) (manager.findFragmentById(R.id.contact_frame));
            fc.updateList();
        }

    }
}
