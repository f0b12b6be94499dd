/*
 * Maps one row of the t_inviteMessage table through ORMLite: the sender's ID, account, nickname
 * and photo, the reason, a status and a time. The getFrom and setFrom accessors read and write
 * fromUserID. InviteMessageDao reuses FROM_USER_ID from ColumnName when it filters and deletes by
 * sender.
 */
package com.lorvivia.zjh.property.db.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 申请与通知消息
 */
@DatabaseTable(tableName = "t_inviteMessage")
public class InviteMessage extends BaseBean{

    
    /**
     * Column names kept as constants so that queries built elsewhere use the same strings as the
     * annotations below.
     */
    public static class ColumnName
    {
        public static final String ACCOUNT = "account";
		public static final String NICK_NAME = "nickname";
		public static final String FROM_USER_PHOTO = "from_user_photo";
		public static final String REASON = "reason";
		public static final String STATUS = "status";
		public static final String TIME = "time";
		public static final String FROM_USER_ID = "fromUserID";
    }
    
    @DatabaseField(columnName = ColumnName.ACCOUNT)
    public String account;

    @DatabaseField(columnName = ColumnName.FROM_USER_ID)
    public Long fromUserID;
    
    @DatabaseField(columnName = ColumnName.NICK_NAME)
    public String nickname;
    
    @DatabaseField(columnName = ColumnName.FROM_USER_PHOTO)
    public String fromUserPhoto;
    
    @DatabaseField(columnName = ColumnName.REASON)
    public String reason;
    
    public Long getFrom() {
		return fromUserID;
	}
	public void setFrom(Long from) {
		this.fromUserID = from;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Each stored message is in one of these three states.
	 */
	public enum InviteMesageStatus{
        BEINVITEED,AGREED,REFUSED
    }
    /**
     * ENUM_INTEGER stores the constant's ordinal, so BEINVITEED is 0, AGREED is 1 and REFUSED is
     * 2. Reordering the constants, or inserting one before the end, would change how rows already
     * in the table read back.
     */
    @DatabaseField(columnName = ColumnName.STATUS,dataType=DataType.ENUM_INTEGER)
    public InviteMesageStatus status;
    @DatabaseField(columnName = ColumnName.TIME)
    public Long time;
   

    public InviteMesageStatus getStatus() {
		return status;
	}
	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
	
	
}
