package com.taobao.newxp;

/**
 * The kind of resource a slot promotes.
 */
public enum UFPResType {
	TUAN, APP, TB_ITEM
}
