/*
 * Serializable holder with two integer status fields and one text field, and no logic.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

/**
 * Rtx 用户状态
 */
public class RTXStatus implements Serializable {

    private static final long serialVersionUID = -4371367308492391172L;

    public int  status;

    public int  myStatus;

    public String text;

}
