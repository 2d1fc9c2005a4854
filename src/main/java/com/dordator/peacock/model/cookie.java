/*
 * Serializable key and value pair with public fields and no logic.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

/**
 * http Response传回的Header类<br>
 * 主要是为了cookie便于以后的Json快速解析构建
 */
public class cookie implements Serializable {

    public String key;

    public String value;

}
