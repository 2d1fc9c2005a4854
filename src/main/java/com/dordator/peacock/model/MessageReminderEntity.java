/*
 * Base of MessageReminder, giving every instance a slideViewItem field that starts null.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.view.SlidingViewItem;

public class MessageReminderEntity {

	public SlidingViewItem slideViewItem;
}
