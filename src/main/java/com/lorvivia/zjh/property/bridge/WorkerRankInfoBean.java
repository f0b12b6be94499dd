/*
 * Holds a worker's ranking figures in public fields with accessors. The three counts are strings,
 * while rank is a primitive int that defaults to 0 when unset.
 */
package com.lorvivia.zjh.property.bridge;

/**
 * 员工排名信息：红花数、刀数、工单数、排名
 */
public class WorkerRankInfoBean {

	public String flower_num;
	public String knife_num;
	public String order_num;
	public int rank;

	/**
	 * Puts a newline before each field after the first, so the text spans four lines; for example,
	 * flower_num "3" and rank 2 print as "WorkerRankInfoBean [flower_num=3," followed on new lines
	 * by knife_num, order_num and "rank=2]".
	 */
	@Override
	public String toString() {
		return "WorkerRankInfoBean [flower_num=" + flower_num
				+ ",\n knife_num=" + knife_num + ",\n order_num=" + order_num
				+ ",\n rank=" + rank + "]";
	}

	public String getFlower_num() {
		return flower_num;
	}

	public void setFlower_num(String flower_num) {
		this.flower_num = flower_num;
	}

	public String getKnife_num() {
		return knife_num;
	}

	public void setKnife_num(String knife_num) {
		this.knife_num = knife_num;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
