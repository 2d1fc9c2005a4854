/*
 * Callback contract through which an implementer receives one Dept instance.
 */
package com.dordator.peacock.interfac;

import com.dordator.peacock.DBmodel.Dept;

public interface OnFragmentPassValuesListener {
	public void onPassValues(Dept dept);
}
