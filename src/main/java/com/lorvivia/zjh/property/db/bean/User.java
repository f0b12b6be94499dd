/*
 * Maps one row of t_user through ORMLite and implements Serializable. It holds login data
 * (account, userID, token, type, login time), profile data, village data, audit timestamps and an
 * unread count. Two fields are derived or encoded rather than plain: nickNameSpell is rebuilt from
 * nickname each time setNickname runs, as uppercase pinyin without tones or "#", and tags holds
 * JSON text that getTagsList decodes into a fresh list. Every other accessor simply reads or
 * writes its field.
 */
package com.lorvivia.zjh.property.db.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@DatabaseTable(tableName = "t_user")
public class User extends BaseBean implements Serializable{
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7064718298931186055L;

	public static final class  ColumnName{
    	public static final String ACCOUNT="account";
    	public static final String USER_ID = "userID";
    	public static final String TOKEN = "token";
    	public static final String USER_TYPE = "userType";
    	public static final String LOGIN_TIME = "loginTime";
    	public static final String TRUE_NAME = "truename";
    	public static final String ID_CARD = "IDcard";
    	public static final String BIRTHDATE = "birthdate";
    	public static final String USER_PHOTO = "userPhoto";
    	public static final String VILLAGE_ID = "villageID";
    	public static final String SEX = "sex";
    	public static final String NICK_NAME = "nickname";
    	public static final String NICK_NAME_SPELL = "nickNameSpell";
        public static final String TAGS = "tags";
        public static final String SIGN = "sign";
        public static final String CREATE_TIME = "createTime";
        public static final String CREATE_BY = "createBy";
        public static final String UPDATE_TIME = "updateTime";
        public static final String UPDATE_BY = "updateBy";
        public static final String UNREAD_MSG_COUNT = "unReadMsgCount";
        public static final String VILLAGE_ADDRESS = "villageAddress";
    }
    
    @DatabaseField(columnName = ColumnName.ACCOUNT)
    public String account;
    
    @DatabaseField(columnName = ColumnName.USER_ID)
    public Long userID;
    
    @DatabaseField(columnName = ColumnName.TOKEN)
    public String token;
    
    @DatabaseField(columnName = ColumnName.USER_TYPE)
    public Integer userType;
    
    @DatabaseField(columnName = ColumnName.LOGIN_TIME)
    public Long loginTime;
    
    @DatabaseField(columnName = ColumnName.TRUE_NAME)
    public String truename;
    
    @DatabaseField(columnName = ColumnName.ID_CARD)
    public String IDcard;
    
    @DatabaseField(columnName = ColumnName.BIRTHDATE)
    public String birthdate;
    
    @DatabaseField(columnName = ColumnName.USER_PHOTO)
    public String userPhoto;
    
    @DatabaseField(columnName = ColumnName.VILLAGE_ID)
    public Long villageID;
    
    @DatabaseField(columnName = ColumnName.SEX)
    public String sex;
    
    @DatabaseField(columnName = ColumnName.NICK_NAME)
    private String nickname;
    
    @DatabaseField(columnName = ColumnName.NICK_NAME_SPELL)
    public String nickNameSpell;
    
    @DatabaseField(columnName = ColumnName.TAGS)
    private String tags;
    
    @DatabaseField(columnName = ColumnName.SIGN)
    public String sign;
    
    @DatabaseField(columnName = ColumnName.CREATE_TIME)
    public Long createTime;
    
    @DatabaseField(columnName = ColumnName.CREATE_BY)
    public String createBy;
    
    @DatabaseField(columnName = ColumnName.UPDATE_TIME)
    public Long updateTime;
    
    @DatabaseField(columnName = ColumnName.UPDATE_BY)
    public String updateBy;
    
    @DatabaseField(columnName = ColumnName.UNREAD_MSG_COUNT)
    public Integer unReadMsgCount;
    @DatabaseField(columnName = ColumnName.VILLAGE_ADDRESS)
    public String villageAddress;
    
	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		// The field must be assigned first, because convertNickNameSpell reads nickname and not a
		// parameter.
		convertNickNameSpell();
	}

    /**
     * Builds nickNameSpell by joining one pinyin syllable per Chinese character. For example "小区"
     * becomes "XIAO" + "QU" = "XIAOQU". Characters without a Hanyu reading add nothing, so "Tom"
     * yields an empty string and the key falls back to "#".
     */
    public void convertNickNameSpell()
    {
        // A null or empty nickname maps straight to "#" without running the pinyin conversion.
        if(TextUtils.isEmpty(nickname))
        {
            nickNameSpell = "#";
        }
        else
        {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();  
            // Without this setting pinyin4j appends a tone digit, giving "xiao3" instead of
            // "XIAO".
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            char[] chars = nickname.toCharArray();
            StringBuilder builder = new StringBuilder();
            if (chars != null)
            {
                for (char c : chars)
                {
                    try
                    {
                        // pinyin4j returns null for characters it has no Hanyu reading for, such
                        // as Latin letters, digits and punctuation. The check below then skips
                        // them.
                        String[] pinyinArrays = PinyinHelper.toHanyuPinyinStringArray(c, format);
                        if (pinyinArrays != null && pinyinArrays.length > 0)
                        {
                            // A character with several readings adds only its first one, so each
                            // character adds one syllable to the key.
                            builder.append(pinyinArrays[0]);
                        }
                    }
                    catch (BadHanyuPinyinOutputFormatCombination e)
                    {
                        // Thrown only for an invalid output format combination. The character is
                        // skipped and the loop goes on with the next one.
                        e.printStackTrace();
                    }
                }
            }
            String spell = builder.toString().trim();
            // Reached when no character produced pinyin, for example "abc" or "123". The result is
            // then the same "#" that an empty nickname gives.
            if(TextUtils.isEmpty(spell))
            {
                nickNameSpell = "#";
            }
            else
            {
                nickNameSpell = spell;
            }
        }
    }
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getIDcard() {
		return IDcard;
	}

	public void setIDcard(String iDcard) {
		IDcard = iDcard;
	}
	

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public Long getVillageID() {
		return villageID;
	}

	public void setVillageID(Long villageID) {
		this.villageID = villageID;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Long loginTime) {
		this.loginTime = loginTime;
	}

    /**
     * Returns a new list on every call and never null. A null tags field gives an empty list.
     * Malformed JSON prints the exception and also gives an empty list. The JSON text "null" makes
     * Gson return null, which the check below also turns into an empty list. Changes to the
     * returned list do not change tags.
     */
    public List<String> getTagsList()
    {
    	 List<String> retValue = new ArrayList<String>();
    	 if(tags != null)
    	 {
    		 try
             {
                 Gson gson = new Gson();
                 List<String> tagList = gson.fromJson(tags, new TypeToken<List<String>>(){}.getType());
                 if(tagList != null)
                 {
                	 retValue.addAll(tagList);
                 }
             }
             catch (Exception e)
             {
                 e.printStackTrace();
             }
    	 }
    	 return retValue;
    }
    
	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		// Stores the text without parsing it, so invalid JSON shows up only later, as an empty
		// getTagsList.
		this.tags = tags;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Integer getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(Integer unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public String getVillageAddress() {
		return villageAddress;
	}

	public void setVillageAddress(String villageAddress) {
		this.villageAddress = villageAddress;
	}
    
	
}
