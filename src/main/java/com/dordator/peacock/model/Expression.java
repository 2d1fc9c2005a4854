/*
 * Immutable holder that pairs an expression's asset name or numeric id with the code that goes
 * into the input box.
 */
package com.dordator.peacock.model;

/**
 * 一个表情: 资源名(assets/exp/png/<名>_p.png, assets/exp/gif/<名>.gif)和输入框里的代码, 如"[微笑]"
 * 表情面板的删除键也是一个Expression, 它的drableId小于0
 */
public class Expression {
	/** 资源ID, 普通表情为0, 删除键为-1 */
	private int drableId;
	/** assets中的表情文件名(不含后缀) */
	private String ass_drable;
	/** 插入输入框的代码, 如"[微笑]" */
	private String code;

	public Expression(String ass_drable, String code) {
		this.ass_drable = ass_drable;
		this.code = code;
	}

	/**
	 * This constructor leaves ass_drable null, while the string constructor leaves drableId at 0.
	 */
	public Expression(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}

	public String getAss_drable() {
		return ass_drable;
	}

	public String getCode() {
		return code;
	}
}
