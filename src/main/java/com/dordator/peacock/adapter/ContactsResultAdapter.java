/*
 * Fills contact search-result rows and, in pass_addressbook mode, lets the user pick contacts for
 * AddressBookActivity. getView binds the name, title, gender icon and avatar from each Contact. It
 * then either shows a choose icon, whose image reflects selection, exclusion and job-level limits,
 * or shows the mobile number. Selection state lives in the shared GlobalPamas.map_search map,
 * keyed by row position, so init must run after the list is set and before rows are drawn. Taps on
 * a row or its choose icon pass the same guards and end in changeChoose, which toggles the contact
 * in the activity at the tap position; in rtxTranspond mode a row tap instead asks the activity to
 * confirm forwarding.
 */
package com.dordator.peacock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.AddressBookActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;

import java.util.List;

public class ContactsResultAdapter extends BaseAdapter {

    private Context context;
	/**
	 * Display mode read by getView: 1 shows only the title, 2 shows the department name joined
	 * with the title, and any other value leaves the title view as it was.
	 */
	private int i;
	ImageView nwImage;
	private String title;
	/**
	 * Current user's id, set in init; it locks the user's own row and blocks sending to oneself.
	 */
	private int userID;
	private String name;
	/**
	 * Current user's job level, looked up in init and compared with each contact's level when a
	 * range limit is active; it stays 0 if no contact row matches userID.
	 */
	private int jobLevel;
	private ListView lv;
	/**
	 * Ids that cannot be chosen, copied from GlobalPamas.listNoCheck during getView and read again
	 * by the click listeners.
	 */
	private List<Integer> idLists;
	private ContactDao contactDao;

	public List<Contact> personsList;

    private long preMillis = 0;

	public ContactsResultAdapter(Context context, int i) {
		this.context = context;
		this.i = i;
		contactDao = new ContactDao(context);
	}

	public ContactsResultAdapter(Context context, List<Contact> contacts,int i,ListView lv) {
		this.context = context;
		this.personsList = contacts;
		this.i=i;
		this.lv=lv;
		contactDao=new ContactDao(context);
	}

	/**
	 * Call this after personsList is set: it resets map_search to false for every position and
	 * loads the user id and job level that getView and the click guards depend on.
	 */
	public void init(){
		userID=LoginInfo.getCurrentUserID(context);
		for (int i = 0; i < personsList.size(); i++) {
			GlobalPamas.map_search.put(i, false);
		}
		Contact contact = contactDao.queryUserIdData(userID);
		if (contact!=null) {
			jobLevel=contact.job_level;
		}
	}
	/**
	 * Horizontal position of the last touch on a row, captured by the touch listener before the
	 * click fires and used by changeChoose as the x coordinate for row taps.
	 */
	public int x;
	@Override
	public int getCount() {
		return personsList.size();
	}

	@Override
	public Object getItem(int position) {
		return personsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		final Contact contact = personsList.get(position);
		final ViewHolder holder;
		// Rows are recycled through the ViewHolder tag, so every view state below, listeners
		// included, is set again on each call and a reused row does not keep the previous
		// contact's data.
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(context).inflate(
					R.layout.contact_listview_item, null);
			holder.nwImage = (ImageView) convertview
					.findViewById(R.id.iv_contact_icon);
			holder.iv_add_contact = (ImageView) convertview
					.findViewById(R.id.iv_add_contact);
			holder.linkman_sex_imageview = (ImageView) convertview
					.findViewById(R.id.iv_sex_icon);
			holder.linkman_name_textview = (TextView) convertview
					.findViewById(R.id.tv_contact_name);
			holder.linkman_tel_textview = (TextView) convertview
					.findViewById(R.id.tv_contact_mobile);
			holder.iv_call_phone = (ImageView) convertview
					.findViewById(R.id.iv_call_phone);
			holder.linkman_title_textview = (TextView) convertview
					.findViewById(R.id.tv_contact_title);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		// Concatenating a null field yields the text null, so that text is stripped; for example
		// last_name "Li" and first_name null gives "Linull", which is shown as "Li".
		name = contact.last_name+ contact.first_name;

		if (name!=null&&!name.contains("null")) {
			holder.linkman_name_textview.setText(name+"");
		}else {
			name=name.replace("null", "");
			holder.linkman_name_textview.setText(name+"");
		}
	    title=contact.title;
		if (i==1) {
			// The literal text null is treated the same as a missing title.
			if (TextUtils.isEmpty(title)||title.equals("null")) {
				holder.linkman_title_textview.setText("");
			}else {
				holder.linkman_title_textview.setText(title+"");
			}
		}else if (i==2) {
			if (TextUtils.isEmpty(title)||title.equals("null")) {
				holder.linkman_title_textview.setText(contact.dept_name);
			}else {
				holder.linkman_title_textview.setText(contact.dept_name+"--"+title);
			}
		}

		if (contact.gender==0) {
			holder.linkman_sex_imageview.setImageResource(R.drawable.sex_boy);
		} else if (contact.gender==1) {
			holder.linkman_sex_imageview.setImageResource(R.drawable.sex_girl);
		}else {
			holder.linkman_sex_imageview.setVisibility(View.INVISIBLE);
		}

		// 加载头像
        ImageView iv_contact_icon = holder.nwImage;
		String url = contact.avatar;
		iv_contact_icon.setTag(url);
		// A gender default is set first so that a recycled row does not show the previous
		// contact's avatar while the real one loads.
		if (contact.gender==0) {
			iv_contact_icon.setImageResource(R.drawable.default_boy);
        } else if (contact.gender==1) {
        	iv_contact_icon.setImageResource(R.drawable.default_girl);
        }else {
        	iv_contact_icon.setImageResource(R.drawable.default_no_sex);
        }
		
		if (url != null&&!url.equals("null")&&!TextUtils.isEmpty(url)) {
			ImageUtils.loadPathIcon(context, url, iv_contact_icon, contact.gender);
		}

		// Choose mode: the number view shows person_id_mdm, and a choose icon replaces the call
		// icon.
		if (GlobalPamas.addressBook.equals("pass_addressbook")) {
			// Marks this row as chosen when its id is in GlobalPamas.ids, so earlier selections
			// survive scrolling; nothing here clears a mark.
			for (int i = 0; i < GlobalPamas.ids.size(); i++) {
				if (contact.id==GlobalPamas.ids.get(i)) {
					GlobalPamas.map_search.put(position, true);
				}
			}
			holder.iv_add_contact.setVisibility(View.VISIBLE);
			holder.iv_call_phone.setVisibility(View.GONE);
			holder.linkman_tel_textview.setVisibility(View.VISIBLE);
			holder.linkman_tel_textview.setText(contact.person_id_mdm);
            final ImageView iv_add_contact = holder.iv_add_contact;
			// Forwarding mode hides both the choose icon and the id text; the row click then
			// handles the row by asking for confirmation.
			if (GlobalPamas.transmit.equals("rtxTranspond")) {
				iv_add_contact.setVisibility(View.GONE);
				holder.linkman_tel_textview.setVisibility(View.GONE);
			}else {
				// The chosen or unchosen image from map_search is set first, then replaced by the
				// not-choosable image for listNoCheck ids, out-of-range levels and the user's own
				// row.
				if (GlobalPamas.map_search.get(position)) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
				}else {
					iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				}
				idLists = GlobalPamas.listNoCheck;
				if (idLists!=null) {
					for (int i = 0; i < idLists.size(); i++) {
						if (idLists.contains(contact.id)) {
							iv_add_contact.setImageResource(R.drawable.bt_choose_n);
						}
					}
				}
				if (GlobalPamas.transmit.equals("rtxTranspond")) {
					if (contact.id==userID) {
						iv_add_contact.setImageResource(R.drawable.bt_choose_n);
					}
				}
				// With a range active, a contact is locked when judgeJobLevel returns its own
				// level; e.g. jobLevel 3, range 2: level 4 gives -1 and stays choosable, level 6
				// gives 6 and is locked.
				if (GlobalPamas.rangeFlag.equals("range")) {
					int ra=Integer.parseInt(GlobalPamas.range);
					if (contact.job_level==judgeJobLevel(jobLevel,contact.job_level,ra)||contact.id==userID) {
						iv_add_contact.setImageResource(R.drawable.bt_choose_n);
					}
				}
				
			}
			
			// Returning false lets the event go on to the click listener, so x is already updated
			// when onClick runs.
			convertview.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					x=(int) event.getX();
					Log.log("ContactsResultAdapter", "x"+x);
					return false;
				}
			});
			convertview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Guards shared with the icon click: excluded ids and out-of-range levels are
                    // ignored silently, while a forward count above 1 or a forward to oneself
                    // shows a dialog and unmarks the row.
                    if (idLists != null) {
                        for (int i = 0; i < idLists.size(); i++) {
                            if (idLists.contains(contact.id)) {
                                return;
                            }
                        }
                    }
                    if (GlobalPamas.rangeFlag.equals("range")) {
                        int ra=Integer.parseInt(GlobalPamas.range);
                        if (contact.job_level==judgeJobLevel(jobLevel,contact.job_level,ra)||contact.id==userID) {
                            return;
                        }
                    }
                    if (GlobalPamas.transmitInt>1) {
                        createDialog("只能转发给一个联系人!");
                        GlobalPamas.map_search.put(position, false);
                        return;
                    }
                    if (GlobalPamas.transmit.equals("rtxTranspond")) {
                        if (contact.id==userID) {
                            createDialog("请勿给自己发送消息!");
                            GlobalPamas.map_search.put(position, false);
                            return;
                        }
                    }
                    // In forwarding mode the row asks the activity to confirm with the contact's
                    // full name and id; otherwise it toggles with toWhere 0, so the x of the start
                    // point comes from the touch.
                    if (GlobalPamas.transmit.equals("rtxTranspond")) {
                        if (context instanceof AddressBookActivity) {
                            ((AddressBookActivity) context).showConfirmTransmitDialog("是否发送给:"+contact.all_name, contact.id);
                        }
                    }else {
                        changeChoose(position, contact, iv_add_contact, v, 0);
                    }
                }
            });
			iv_add_contact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (idLists!=null) {
                        for (int i = 0; i < idLists.size(); i++) {
                            if (idLists.contains(contact.id)) {
                                return;
                            }
                        }
                    }
                    if (GlobalPamas.rangeFlag.equals("range")) {
                        int ra=Integer.parseInt(GlobalPamas.range);
                        if (contact.job_level==judgeJobLevel(jobLevel,contact.job_level,ra)||contact.id==userID) {
                            return;
                        }
                    }
                    if (GlobalPamas.transmitInt>1) {
                        createDialog("只能转发给一个联系人!");
                        GlobalPamas.map_search.put(position, false);
                        return;
                    }
                    if (GlobalPamas.transmit.equals("rtxTranspond")) {
                        if (contact.id==userID) {
                            createDialog("请勿给自己发送消息!");
                            GlobalPamas.map_search.put(position, false);
                            return;
                        }
                    }
                    // The icon passes toWhere 1, so the start point is the icon's own screen
                    // location.
                    changeChoose(position, contact, iv_add_contact, v, 1);
                }
            });
		} else {
			// The mobile number counts as missing when it is null, the text null or blank; the
			// call icon and number are then hidden but keep their space.
			if (contact.mobile==null||contact.mobile.equals(null+"")||contact.mobile.trim().equals("")) {
				holder.iv_call_phone.setVisibility(View.INVISIBLE);
				holder.linkman_tel_textview.setVisibility(View.INVISIBLE);
				holder.linkman_tel_textview.setText("");
			} else {
				holder.iv_call_phone.setVisibility(View.VISIBLE);
				holder.linkman_tel_textview.setVisibility(View.VISIBLE);
				holder.linkman_tel_textview.setText(contact.mobile);
			}
			holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.nwImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertview;
	}

	/**
	 * Toggles a contact in the activity's chosen list: isHave picks the direction, an existing
	 * contact is removed with "-" and a new one added with "+", and the icon and map_search
	 * follow; pos carries the screen point for changeAddContact.
	 */
	private void changeChoose(int position, Contact contact,
			ImageView iv_add_contact, View v,int toWhere) {
		disableViewForSeconds(v);
		GlobalPamas.map_search.put(position, true);
		if (context instanceof AddressBookActivity) {
			AddressBookActivity mainActivity = (AddressBookActivity) context;
            int p[] = new int[2];
            v.getLocationOnScreen(p);
            // For a row tap, x comes from the last touch and y from the row's top; for an icon
            // tap, the icon's location array replaces pos.
            if (toWhere == 0){
                pos[0] = x;
                pos[1] = p[1];
            }
            else{
                pos = p;
            }
            boolean isHave = mainActivity.isHave(contact.id);
            String allName = contact.last_name + contact.first_name;
			if (allName.contains("null")) {
				allName = allName.replace("null", "");
			}
			
			  // Forwarding allows one recipient: transmitInt counts the chosen ones, an add
			  // happens only while it is below 1 and the contact is not the user, and any other
			  // case shows the one-contact dialog.
			  if (GlobalPamas.transmit.equals("rtxTranspond")) {
		        	//不能回复给自己
					  if (isHave) {
						  GlobalPamas.transmitInt --;
						  GlobalPamas.map_search.put(position, false);
						  iv_add_contact.setImageResource(R.drawable.bt_choose_f);
						  mainActivity.changeAddContact(allName, contact.id,contact.person_id_mdm,contact.avatar,contact.gender, "-", pos, lv);
					  } else if (!isHave && GlobalPamas.transmitInt < 1 && contact.id!=userID) {
                        GlobalPamas.transmitInt ++;
						  iv_add_contact.setImageResource(R.drawable.bt_choose_t);
						  mainActivity.changeAddContact(allName, contact.id,contact.person_id_mdm,contact.avatar,contact.gender, "+", pos, lv);
					  }else {
						  Log.log("ContactsResultAdapter", GlobalPamas.map_search.get(position) + ","
								  + GlobalPamas.transmitInt);
						  createDialog("只能转发给一个联系人!");
						  GlobalPamas.map_search.put(position, false);
					  }
				  
			}else {
				if (isHave) {
					GlobalPamas.map_search.put(position, false);
					iv_add_contact.setImageResource(R.drawable.bt_choose_f);
                    mainActivity.changeAddContact(allName, contact.id, contact.person_id_mdm, contact.avatar, contact.gender,
                            "-", pos, lv);

				} else {
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
					mainActivity.changeAddContact(allName, contact.id,contact.person_id_mdm,contact.avatar,contact.gender, "+", pos, lv);
				}	
			}
		}
	}

	/**
	 * Blocks repeat clicks on v for 500 ms; the Handler posts the re-enable to the calling
	 * thread's looper.
	 */
	public void disableViewForSeconds(final View v) {
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        },500);
	}

	/**
	 * Shows the message through the activity's confirm dialog; with any other context the message
	 * is dropped.
	 */
	public void createDialog(String flage) {
		if (context instanceof AddressBookActivity) {

			AddressBookActivity mainActivity = (AddressBookActivity) context;
			mainActivity.showConfirmDialog(flage);
			
		}
	}
	
	/**
	 * Returns -1 when id is below currentJobLevel + range and id itself otherwise, so callers
	 * compare the result with the contact's level; e.g. current 5, range 1: id 7 returns 7, id 4
	 * returns -1.
	 */
	public int judgeJobLevel(int currentJobLevel,int id,int range){
		if (id<(currentJobLevel+range)) {
			return -1;
		}
			return id;
		
	}


	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
        private ImageView nwImage;
		private ImageView iv_add_contact;
        private TextView linkman_name_textview;
		private ImageView linkman_sex_imageview;
        private TextView linkman_tel_textview;
		private ImageView iv_call_phone;
		private TextView linkman_title_textview;
		
			
		}
	/**
	 * map_search is not reset here, so its marks stay tied to the previous list's positions until
	 * init runs again.
	 */
	public void setResultData(List<Contact> result) {
		personsList = result;
	}

	public List<Contact> getPersonsList() {
		return personsList;
	}

	public void setPersonsList(List<Contact> personsList) {
		this.personsList = personsList;
	}

    /**
     * Screen point passed to changeAddContact; for icon taps changeChoose replaces it with a new
     * array, so a held reference can go stale.
     */
    public int [] pos= new int[2];
}
