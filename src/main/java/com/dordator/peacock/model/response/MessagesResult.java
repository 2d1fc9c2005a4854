/*
 * Adds a time string and a list of database-model messages to the base response fields.
 */
package com.dordator.peacock.model.response;

import com.dordator.peacock.DBmodel.Message;

import java.util.List;

public class MessagesResult extends RequestBaseResult {

    private static final long serialVersionUID = 833357379424111822L;

    public String             time;

    public List<Message>      message;

}
