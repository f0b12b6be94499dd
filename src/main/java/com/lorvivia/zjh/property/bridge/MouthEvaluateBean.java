/*
 * Holds an evaluation summary together with one page of individual evaluation entries, filled
 * through setters and read through getters over private fields. The outer class and its nested
 * entry type implement Serializable with fixed serialVersionUID values, so the version check on
 * deserialization passes while those constants stay the same.
 */
package com.lorvivia.zjh.property.bridge;

import java.io.Serializable;
import java.util.List;

public class MouthEvaluateBean implements Serializable {
	private static final long serialVersionUID = -1595958513679728575L;
	/**
	 * starlevel is a primitive float, so a bean that never had it set reports 0.0, whereas the
	 * boxed fields below report null.
	 */
	private float starlevel;
	private Long ranking;
	private String ratio;
	private Long evaluate_num;
	private Long offset;
	private Long limit;
	/**
	 * Java serialization of this bean succeeds only if the list object assigned here is itself
	 * serializable; the entries are, but the list implementation depends on what the caller passes
	 * in.
	 */
	private List<UserEvaluateEntity> user_evaluate;

	public Long getOffset() {
		return offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	public Long getLimit() {
		return limit;
	}

	public void setLimit(Long limit) {
		this.limit = limit;
	}

	/**
	 * One evaluation entry. It has no toString, so the outer toString prints each entry in the
	 * default class-name-and-hash form.
	 */
	public static class UserEvaluateEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private float starlevel;
		private Long create_time;
		private String evaluate;

		public void setStarlevel(float starlevel) {
			this.starlevel = starlevel;
		}

		public void setCreate_time(Long create_time) {
			this.create_time = create_time;
		}

		public void setEvaluate(String evaluate) {
			this.evaluate = evaluate;
		}

		public float getStarlevel() {
			return starlevel;
		}

		public Long getCreate_time() {
			return create_time;
		}

		public String getEvaluate() {
			return evaluate;
		}
	}

	public void setStarlevel(float starlevel) {
		this.starlevel = starlevel;
	}

	public void setRanking(Long ranking) {
		this.ranking = ranking;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public void setEvaluate_num(Long evaluate_num) {
		this.evaluate_num = evaluate_num;
	}

	public void setUser_evaluate(List<UserEvaluateEntity> user_evaluate) {
		this.user_evaluate = user_evaluate;
	}

	public float getStarlevel() {
		return starlevel;
	}

	public Long getRanking() {
		return ranking;
	}

	public String getRatio() {
		return ratio;
	}

	public Long getEvaluate_num() {
		return evaluate_num;
	}

	public List<UserEvaluateEntity> getUser_evaluate() {
		return user_evaluate;
	}

	/**
	 * Prints all seven data fields in declaration order; the entry list appears through the list's
	 * own toString.
	 */
	@Override
	public String toString() {
		return "MouthEvaluateBean [starlevel=" + starlevel + ", ranking="
				+ ranking + ", ratio=" + ratio + ", evaluate_num="
				+ evaluate_num + ", offset=" + offset + ", limit=" + limit
				+ ", user_evaluate=" + user_evaluate + "]";
	}

}
