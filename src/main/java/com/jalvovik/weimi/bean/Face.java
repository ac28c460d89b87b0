/*
 * Pairs an emoticon's text token with the image resource id that shows it, both given at
 * construction.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

/**
 * 表情实体类
 * 
 */
public final class Face implements Serializable {

	public String name;//表情文字，如 (呵呵)
	public int id;//图片资源ID

	public Face(String name, int id) {
		this.name = name;
		this.id = id;
	}

}
