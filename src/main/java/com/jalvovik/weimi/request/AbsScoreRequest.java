/*
 * Abstract AbsRequest subclass holding the fields shared by score requests; purview starts at 1
 * and scores starts null until a subclass or caller fills it.
 */
package com.jalvovik.weimi.request;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.bean.Score;

import java.util.ArrayList;

public abstract class AbsScoreRequest extends AbsRequest{
	public String man_id;
	public String relationship;
	public int purview = 1;
	public ArrayList<Score> scores;
}
