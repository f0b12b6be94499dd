/*
 * Holds one page of reward history: rows of records plus total, limit and offset, all stored as
 * strings. Each record nests one list of sender profiles and one of recipient profiles. Their two
 * types have the same three fields but are separate classes, so one cannot be passed where the
 * other is expected. Only the outer class declares a serialVersionUID; for the three nested
 * Serializable classes the runtime computes one from their structure, so changing their fields
 * changes that id.
 */
package com.lorvivia.zjh.property.bridge;

import java.io.Serializable;
import java.util.List;

public class RewardHistoryListBean implements Serializable {
	private static final long serialVersionUID = 13L;

	private List<RewardHistoryEntity> rows;
	/**
	 * Paging values arrive as text, so arithmetic needs parsing first; for example,
	 * Integer.parseInt("20") gives 20, while null or "abc" throws NumberFormatException.
	 */
	private String total;
	private String limit;
	private String offset;

	public void setTotal(String total) {
		this.total = total;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setRows(List<RewardHistoryEntity> rows) {
		this.rows = rows;
	}

	public String getTotal() {
		return total;
	}

	public String getLimit() {
		return limit;
	}

	public String getOffset() {
		return offset;
	}

	public List<RewardHistoryEntity> getRows() {
		return rows;
	}

	/**
	 * One reward record. Its counts and create_time are also strings, so summing counts or
	 * ordering by time needs conversion, and ordering the raw strings follows String comparison.
	 */
	public static class RewardHistoryEntity implements Serializable {
		private String id;
		private String sender_id;
		private String to_id;
		private String type;
		private String detail_id;
		private String flower_num;
		private String knife_num;
		private String create_time;
		/**
		 * These are lists rather than single objects, so a record may carry zero or several
		 * profiles; check for null or empty before reading index 0.
		 */
		private List<SenderEntity> sender;
		private List<ToEntity> to;

		public void setId(String id) {
			this.id = id;
		}

		public void setSender_id(String sender_id) {
			this.sender_id = sender_id;
		}

		public void setTo_id(String to_id) {
			this.to_id = to_id;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setDetail_id(String detail_id) {
			this.detail_id = detail_id;
		}

		public void setFlower_num(String flower_num) {
			this.flower_num = flower_num;
		}

		public void setKnife_num(String knife_num) {
			this.knife_num = knife_num;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setSender(List<SenderEntity> sender) {
			this.sender = sender;
		}

		public void setTo(List<ToEntity> to) {
			this.to = to;
		}

		public String getId() {
			return id;
		}

		public String getSender_id() {
			return sender_id;
		}

		public String getTo_id() {
			return to_id;
		}

		public String getType() {
			return type;
		}

		public String getDetail_id() {
			return detail_id;
		}

		public String getFlower_num() {
			return flower_num;
		}

		public String getKnife_num() {
			return knife_num;
		}

		public String getCreate_time() {
			return create_time;
		}

		public List<SenderEntity> getSender() {
			return sender;
		}

		public List<ToEntity> getTo() {
			return to;
		}

		/**
		 * Profile of the sending side, kept as three plain strings with no checks.
		 */
		public static class SenderEntity implements Serializable {
			private String userPhoto;
			private String truename;
			private String nickname;

			public void setUserPhoto(String userPhoto) {
				this.userPhoto = userPhoto;
			}

			public void setTruename(String truename) {
				this.truename = truename;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getUserPhoto() {
				return userPhoto;
			}

			public String getTruename() {
				return truename;
			}

			public String getNickname() {
				return nickname;
			}
		}

		/**
		 * Profile of the receiving side, with the same fields as SenderEntity but a distinct type.
		 */
		public static class ToEntity implements Serializable {
			private String userPhoto;
			private String truename;
			private String nickname;

			public void setTruename(String truename) {
				this.truename = truename;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public void setUserPhoto(String userPhoto) {
				this.userPhoto = userPhoto;
			}

			public String getTruename() {
				return truename;
			}

			public String getNickname() {
				return nickname;
			}

			public String getUserPhoto() {
				return userPhoto;
			}
		}
	}

}
