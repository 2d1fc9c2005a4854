/*
 * Profile record extending RequestBaseResult, holding identity, contact, department and avatar
 * fields as public ints and strings, plus a nested GestureLockEntity. Int fields such as gender,
 * status and is_delete start at 0 until assigned.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.model.response.RequestBaseResult;

public class MyProfileEntity extends RequestBaseResult {

	public int id;
	public String fullName;
	public int gender;
	public String rn;
	public String person_code_mdm;
	public String mobile;
	public String tel;
	public String avatar;
	public String avatar_big;
	public String sign;
	public int status;
	public String update_time;
	public int is_delete;
	public int job_level;
	public String person_id_mdm;
	public int dept_id;
	public String dept_id_mdm;
	public String email;
	public String last_name;
	public String first_name;
	public String title;
	public String title_id;
	public GestureLockEntity gesture;

	public int unavailable;
	public String addr;
	public String dept_name;
	public String birthday;
}
