/*
 * Adds the login outcome to the base response fields: user id, access token and its expiry string,
 * username, cookie expiry string and cookie list.
 */
package com.dordator.peacock.model.response;

import com.dordator.peacock.model.cookie;

import java.util.List;

/**
 * 登陆信息返回类
 * 
 */
public class LoginResult extends RequestBaseResult {

    public int           user_id;

    public String        access_token;

    /**
     * access_token过期时长
     * 
     */
    public String        token_expires_in;

    public String          username;

    /**
     * cookie过期时长
     * 
     */
    public String cookie_expires_in;

    public List<cookie> cookie;
}
