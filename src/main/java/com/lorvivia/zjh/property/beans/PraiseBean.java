/*
 * Maps one like to ORMLite columns named in ColumnName: a user ID, a target ID and a type code.
 * These are added to the fields inherited from BaseBean.
 */
package com.lorvivia.zjh.property.beans;

import com.lorvivia.zjh.property.db.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 点赞表
 */
public class PraiseBean extends BaseBean implements Serializable{

	private static final long serialVersionUID = 9177274109706761720L;
	/**
	 * 动态列表点赞
	 */
	public static final int TYPE_DYNAMIC_LIST = 8;

	
    public static class ColumnName {
        public static final String USER_ID = "userID";
        public static final String TARGET_ID = "targetID";
        public static final String TYPE = "type";
        public static final String PRAISE_TIMES = "praiseTimes";
    }
    
    /**
     * No canBeNull setting is given, so these columns accept null.
     */
    @DatabaseField(columnName = ColumnName.USER_ID)
    public Long userID;
	
    @DatabaseField(columnName = ColumnName.TARGET_ID)
    public Long targetID;
	
    @DatabaseField(columnName = ColumnName.TYPE)
    public Integer type;

	/**
	 * ORMLite builds rows from query results through this no-argument constructor.
	 */
	public PraiseBean() {
		super();
	}

	/**
	 * Fills all three mapped fields at once. For example, type is TYPE_DYNAMIC_LIST (8) for a like
	 * given in the post list.
	 */
	public PraiseBean(Long userID, Long targetID, Integer type) {
		super();
		this.userID = userID;
		this.targetID = targetID;
		this.type = type;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Long getTargetID() {
		return targetID;
	}

	public void setTargetID(Long targetID) {
		this.targetID = targetID;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
