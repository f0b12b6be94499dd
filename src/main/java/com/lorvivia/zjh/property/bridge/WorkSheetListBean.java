/*
 * Holds one page of work orders: the paging values total, limit and offset as primitive ints, and
 * rows as a list of WorkSheetDetail entries. The paging fields default to 0 when never set, so a
 * missing value cannot be told apart from a real zero. Each detail's fields are boxed or strings
 * and stay null when unset. Both classes expose public fields beside getters and setters that do
 * no checks, and only the detail type overrides toString.
 */
package com.lorvivia.zjh.property.bridge;

import java.util.List;

/**
 * 工单列表
 */
public class WorkSheetListBean {

	public int total;
	public int limit;
	public int offset;
	/**
	 * setRows keeps the caller's list reference and getRows returns that same object, so changes
	 * made on either side are shared.
	 */
	public List<WorkSheetDetail> rows;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public List<WorkSheetDetail> getRows() {
		return rows;
	}

	public void setRows(List<WorkSheetDetail> rows) {
		this.rows = rows;
	}

	/**
	 * One work order. status is a number while status_dis and status_pic are separate strings,
	 * each set on its own, so nothing here keeps the three consistent.
	 */
	public static class WorkSheetDetail {
		public Long repairID;
		public Long userID;
		public Integer categoryID;
		public String thumbPic;
		public String description;
		/**
		 * handleTime and createTime are plain strings, so comparing them uses String order unless
		 * they are parsed first.
		 */
		public String handleTime;
		public String createTime;
		public Integer status;
		public Long villageID;
		public String cateName;
		public String status_dis;
		public String status_pic;
		public String title;// 工单 标题
		public String evalute_type;
		/**
		 * evalute_num is a String, unlike the numeric ids above, so it must be parsed before any
		 * arithmetic, and null or non-numeric text fails that parse.
		 */
		public String evalute_num;
		public String getEvalute_type() {
			return evalute_type;
		}

		public void setEvalute_type(String evalute_type) {
			this.evalute_type = evalute_type;
		}

		public String getEvalute_num() {
			return evalute_num;
		}

		public void setEvalute_num(String evalute_num) {
			this.evalute_num = evalute_num;
		}

		public Long getRepairID() {
			return repairID;
		}

		public void setRepairID(Long repairID) {
			this.repairID = repairID;
		}

		public Long getUserID() {
			return userID;
		}

		public void setUserID(Long userID) {
			this.userID = userID;
		}

		public Integer getCategoryID() {
			return categoryID;
		}

		public void setCategoryID(Integer categoryID) {
			this.categoryID = categoryID;
		}

		public String getThumbPic() {
			return thumbPic;
		}

		public void setThumbPic(String thumbPic) {
			this.thumbPic = thumbPic;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getHandleTime() {
			return handleTime;
		}

		public void setHandleTime(String handleTime) {
			this.handleTime = handleTime;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public Integer getStatus() {
			return status;
		}

		public void setStatus(Integer status) {
			this.status = status;
		}

		public Long getVillageID() {
			return villageID;
		}

		public void setVillageID(Long villageID) {
			this.villageID = villageID;
		}

		public String getCateName() {
			return cateName;
		}

		public void setCateName(String cateName) {
			this.cateName = cateName;
		}

		public String getStatus_dis() {
			return status_dis;
		}

		public void setStatus_dis(String status_dis) {
			this.status_dis = status_dis;
		}

		public String getStatus_pic() {
			return status_pic;
		}

		public void setStatus_pic(String status_pic) {
			this.status_pic = status_pic;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Prints all fifteen fields in declaration order, with unset ones shown as "null".
		 */
		@Override
		public String toString() {
			return "WorkSheetDetail [repairID=" + repairID + ", userID="
					+ userID + ", categoryID=" + categoryID + ", thumbPic="
					+ thumbPic + ", description=" + description
					+ ", handleTime=" + handleTime + ", createTime="
					+ createTime + ", status=" + status + ", villageID="
					+ villageID + ", cateName=" + cateName + ", status_dis="
					+ status_dis + ", status_pic=" + status_pic + ", title="
					+ title + ", evalute_type=" + evalute_type
					+ ", evalute_num=" + evalute_num + "]";
		}

	}
}
